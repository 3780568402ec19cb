/*
 * Packs one equalizer mode as a single byte after the common VendorCommonParam bytes, with 83
 * given to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置均衡器EQ模式
 */
public class ZiMiTwsSetEqModeParam extends VendorCommonParam {
    private int eqMode;

    public ZiMiTwsSetEqModeParam(int eqMode) {
        super(83);
        this.eqMode = eqMode;
    }

    public int getEqMode() {
        return eqMode;
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // Only the low 8 bits of eqMode are sent, so 260 becomes 4 and -2 becomes 0xFE.
        byte[] paramLatter = new byte[]{(byte) eqMode};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }

}
