/*
 * Serialises two int fields as single bytes appended to the base class's bytes, the enable flag
 * first and the earbud id second. The setters may change either value up to the moment
 * getParamData builds the array.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsFindPhoneParam extends VendorCommonParam {
	private int findEnable;
	private int earbudId;
	public ZiMiTwsFindPhoneParam(int findEnable,int earbudId) {
		super(86);
		this.findEnable=findEnable;
		this.earbudId=earbudId;
	}

	public int getEarbudId() {
		return earbudId;
	}

	public int getFindEnable() {
		return findEnable;
	}

	@Override
	public byte[] getParamData() {
		byte[] data = super.getParamData();
		int param1Len = 1;
		byte[] param1Data = new byte[param1Len];
		// Only the low 8 bits survive the mask and cast, so 300 is sent as 44 and -1 as 0xFF.
		param1Data[0] = (byte) (this.findEnable & 0xFF);
		int param2Len = 1;
		byte[] param2Data = new byte[param2Len];
		param2Data[0] = (byte) (this.earbudId & 0xFF);
		int newLen = data.length + param1Len+param2Len;
		byte[] newData = new byte[newLen];

		System.arraycopy(data, 0, newData, 0, data.length);
		System.arraycopy(param1Data, 0, newData, data.length, param1Len);
		// The earbud byte sits right after the flag, at index data.length + 1, so the payload is
		// two bytes longer than the base.
		System.arraycopy(param2Data, 0, newData, data.length+param1Len, param2Len);
		return newData;
	}

	public void setEarbudId(int earbudId) {
		this.earbudId = earbudId;
	}

	public void setFindEnable(int findEnable) {
		this.findEnable = findEnable;
	}
}
