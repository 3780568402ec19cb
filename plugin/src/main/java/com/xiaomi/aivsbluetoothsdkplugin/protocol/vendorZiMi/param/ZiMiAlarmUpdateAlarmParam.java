/*
 * Packs a ZiMiAlarm into a vendor command payload, with 5 given to the base constructor, by
 * placing its raw bytes after the common VendorCommonParam bytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiAlarm;

public class ZiMiAlarmUpdateAlarmParam extends VendorCommonParam {
    private ZiMiAlarm ziMiAlarm;

    public ZiMiAlarmUpdateAlarmParam(ZiMiAlarm ziMiAlarm) {
        super(5);
        this.ziMiAlarm = ziMiAlarm;
    }

    public ZiMiAlarm getZiMiAlarm() {
        return ziMiAlarm;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // The payload length is the base length plus whatever getRawData returns; a null alarm
        // throws NullPointerException here.
        byte[] paramLatter = ziMiAlarm.getRawData();
        byte[] newData = new byte[paramFormer.length + paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
