/*
 * Builds the request payload for updating one reminder by appending the reminder's raw bytes after
 * the bytes the base class produces.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;

public class ZiMiAlarmUpdateRemindParam extends VendorCommonParam {
    private ZiMiRemind ziMiRemind;

	public ZiMiAlarmUpdateRemindParam(ZiMiRemind ziMiRemind) {
		super(10);
		this.ziMiRemind = ziMiRemind;
	}

    public ZiMiRemind getZiMiRemind() {
		return this.ziMiRemind;
	}

	public byte[] getParamData() {
        byte[] data = super.getParamData();

        // Sized so the base bytes fill the front and the reminder bytes fill the tail; a null
        // reminder throws a NullPointerException here.
        byte[] newData = new byte[data.length + this.ziMiRemind.getRawData().length];

        System.arraycopy(data, 0, newData, 0, data.length);
        System.arraycopy(this.ziMiRemind.getRawData(), 0, newData, data.length,
                this.ziMiRemind.getRawData().length);

        return newData;
    }
}
