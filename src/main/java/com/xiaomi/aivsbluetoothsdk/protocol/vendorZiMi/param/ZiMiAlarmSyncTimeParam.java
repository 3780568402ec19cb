/*
 * Builds the time sync command for id 0x14 by appending ZiMiLocalTime's raw bytes to the base
 * bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiLocalTime;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSyncTimeParam
 * @Description: MsgID:20  时间同步
 */
public class ZiMiAlarmSyncTimeParam extends VendorCommonParam {
    /**
     * Package-private and without a getter, so only code in this package can read or replace the
     * time after construction.
     */
    ZiMiLocalTime ziMiLocalTime;

    public ZiMiAlarmSyncTimeParam(ZiMiLocalTime ziMiLocalTime) {
        super(0x14);
        this.ziMiLocalTime = ziMiLocalTime;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // getRawData is called three times, so it must return a stable length; a null time throws
        // NullPointerException here.
        byte[] data = new byte[paramData.length + ziMiLocalTime.getRawData().length];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(ziMiLocalTime.getRawData(), 0, data, paramData.length, ziMiLocalTime.getRawData().length);
        return data;
    }
}
