/*
 * Appends the game mode as a single byte to the base class's bytes. The value is read when the
 * payload is built, so a later setGameMode call changes the next payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsSetGameModeParam extends VendorCommonParam {
	private int gameMode;
	public ZiMiTwsSetGameModeParam(int gameMode) {
		super(84);
		this.gameMode=gameMode;
	}

	public int getGameMode() {
		return gameMode;
	}

	@Override
	public byte[] getParamData() {
		byte[] data = super.getParamData();
		int param1Len = 1;
		byte[] param1Data = new byte[param1Len];
		// Values outside 0 to 255 are cut to their low byte; e.g. -2 becomes 0xFE.
		param1Data[0] = (byte) (this.gameMode & 0xFF);
		int newLen = data.length + param1Len;
		byte[] newData = new byte[newLen];

		System.arraycopy(data, 0, newData, 0, data.length);
		System.arraycopy(param1Data, 0, newData, data.length, param1Len);
		return newData;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}
}
