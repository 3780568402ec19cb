/*
 * Builds the request payload for updating one alarm: the base class's bytes come first and the
 * alarm's raw bytes follow unchanged.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;

public class ZiMiAlarmUpdateAlarmParam extends VendorCommonParam {
    private ZiMiAlarm ziMiAlarm;

	public ZiMiAlarmUpdateAlarmParam(ZiMiAlarm ziMiAlarm) {
		super(5);
		this.ziMiAlarm = ziMiAlarm;
	}

    public ZiMiAlarm getZiMiAlarm() {
		return this.ziMiAlarm;
	}

	public byte[] getParamData() {
        byte[] data = super.getParamData();

        // A null alarm fails here with a NullPointerException; e.g. 4 base bytes plus 12 alarm
        // bytes give 16, with the alarm starting at index 4.
        byte[] newData = new byte[data.length + this.ziMiAlarm.getRawData().length];

        System.arraycopy(data, 0, newData, 0, data.length);
        System.arraycopy(this.ziMiAlarm.getRawData(), 0, newData, data.length,
                this.ziMiAlarm.getRawData().length);

        return newData;
    }
}
