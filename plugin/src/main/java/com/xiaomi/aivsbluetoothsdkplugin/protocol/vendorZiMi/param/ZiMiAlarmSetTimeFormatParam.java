/*
 * Packs a time format value as a single byte after the common VendorCommonParam bytes, with 15
 * handed to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置时间格式
 */
public class ZiMiAlarmSetTimeFormatParam extends VendorCommonParam {
    private int timeFormat;

    public ZiMiAlarmSetTimeFormatParam(int timeFormat) {
        super(15);
        this.timeFormat = timeFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // Only the low byte of timeFormat survives the cast, so a value of 256 is sent as 0.
        byte[] paramLatter = new byte[]{(byte) timeFormat};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
