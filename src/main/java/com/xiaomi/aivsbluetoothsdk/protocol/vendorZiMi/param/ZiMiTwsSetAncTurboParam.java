/*
 * Serialises a single int mode as one byte appended after the base class's bytes. The setter can
 * replace the mode until getParamData builds the array.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsSetAncTurboParam extends VendorCommonParam {
	private int ancTurboMode;
	public ZiMiTwsSetAncTurboParam(int ancTurboMode) {
		super(85);
		this.ancTurboMode=ancTurboMode;
	}

	public int getAncTurboMode() {
		return ancTurboMode;
	}

	@Override
	public byte[] getParamData() {
		byte[] data = super.getParamData();
		int param1Len = 1;
		byte[] param1Data = new byte[param1Len];
		// Masking keeps only the low byte, so values above 255 wrap; e.g. 256 is sent as 0.
		param1Data[0] = (byte) (this.ancTurboMode & 0xFF);
		int newLen = data.length + param1Len;
		byte[] newData = new byte[newLen];

		System.arraycopy(data, 0, newData, 0, data.length);
		System.arraycopy(param1Data, 0, newData, data.length, param1Len);
		return newData;
	}

	public void setAncTurboMode(int ancTurboMode) {
		this.ancTurboMode = ancTurboMode;
	}
}
