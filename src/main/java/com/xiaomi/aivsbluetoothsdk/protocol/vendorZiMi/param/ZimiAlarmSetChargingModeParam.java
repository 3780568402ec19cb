/*
 * Appends the charging mode as one byte after the base class's bytes, writing it straight into the
 * last slot of the new array.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZimiAlarmSetChargingModeParam extends VendorCommonParam {
    private int mode;

	public ZimiAlarmSetChargingModeParam(int mode) {
		super(66);
		this.mode = mode;

	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public byte[] getParamData() {
        byte[] data = super.getParamData();

        byte[] newData = new byte[data.length + 1];

        System.arraycopy(data, 0, newData, 0, data.length);

        // The last index equals data.length; e.g. 5 base bytes put the mode at index 5, keeping
        // only its low 8 bits.
        newData[data.length] = (byte) (mode & 0xFF);

        return newData;
    }
}
