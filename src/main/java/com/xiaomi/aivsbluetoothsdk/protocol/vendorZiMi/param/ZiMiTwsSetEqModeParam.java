/*
 * Appends the EQ mode as one byte after the bytes the base class supplies, giving a payload
 * exactly one byte longer than the base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsSetEqModeParam extends VendorCommonParam {
	private int eqMode;
	public ZiMiTwsSetEqModeParam(int eqMode) {
		super(83);
		this.eqMode=eqMode;
	}

	public int getEqMode() {
		return eqMode;
	}

	@Override
	public byte[] getParamData() {
		byte[] data = super.getParamData();
		int param1Len = 1;
		byte[] param1Data = new byte[param1Len];
		// Only the low 8 bits are kept; e.g. 258 becomes 2.
		param1Data[0] = (byte) (this.eqMode & 0xFF);
		int newLen = data.length + param1Len;
		byte[] newData = new byte[newLen];

		System.arraycopy(data, 0, newData, 0, data.length);
		System.arraycopy(param1Data, 0, newData, data.length, param1Len);
		return newData;
	}

	public void setEqMode(int eqMode) {
		this.eqMode = eqMode;
	}
}
