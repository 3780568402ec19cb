/*
 * Packs one mode value as a single byte after the common VendorCommonParam bytes, with 66 given to
 * the base constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZimiAlarmSetChargingModeParam extends VendorCommonParam {
    private int mode;

    public ZimiAlarmSetChargingModeParam(int mode) {
        super(66);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // The cast keeps only the low byte, so -1 goes out as 0xFF, and the result is one byte
        // longer than the base data.
        byte[] paramLatter = new byte[]{(byte) mode};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
