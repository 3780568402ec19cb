/*
 * Packs a ZiMiLocalTime into a vendor command payload by appending its raw bytes after the common
 * VendorCommonParam bytes, with 20 passed to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiLocalTime;

/**
 * 同步设备的时间
 */
public class ZiMiAlarmSyncTimeParam extends VendorCommonParam {
    /**
     * Package-private with no getter; getParamData dereferences it, so a null time throws
     * NullPointerException.
     */
    ZiMiLocalTime ziMiLocalTime;

    public ZiMiAlarmSyncTimeParam(ZiMiLocalTime ziMiLocalTime) {
        super(20);
        this.ziMiLocalTime = ziMiLocalTime;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter = ziMiLocalTime.getRawData();
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
