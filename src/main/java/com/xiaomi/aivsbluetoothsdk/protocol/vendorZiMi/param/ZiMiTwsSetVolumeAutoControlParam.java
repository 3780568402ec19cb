/*
 * Serialises the adaptive switch value as one trailing byte after the base class's bytes, making
 * the payload exactly one byte longer than the base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsSetVolumeAutoControlParam extends VendorCommonParam {
	private int ancAdaptiveSwitch;

	public ZiMiTwsSetVolumeAutoControlParam(int ancAdaptiveSwitch) {
		super(82);
		this.ancAdaptiveSwitch=ancAdaptiveSwitch;
	}

	public int getAncAdaptiveSwitch() {
		return ancAdaptiveSwitch;
	}

	@Override
	public byte[] getParamData() {
		byte[] data = super.getParamData();
		int param1Len = 1;
		byte[] param1Data = new byte[param1Len];
		// The mask drops everything above the low byte, so 0x101 is sent as 1; only values from 0
		// to 255 arrive unchanged.
		param1Data[0] = (byte) (this.ancAdaptiveSwitch & 0xFF);
		int newLen = data.length + param1Len;
		byte[] newData = new byte[newLen];

		System.arraycopy(data, 0, newData, 0, data.length);
		System.arraycopy(param1Data, 0, newData, data.length, param1Len);
		return newData;
	}

	public void setAncAdaptiveSwitch(int ancAdaptiveSwitch) {
		this.ancAdaptiveSwitch = ancAdaptiveSwitch;
	}
}
