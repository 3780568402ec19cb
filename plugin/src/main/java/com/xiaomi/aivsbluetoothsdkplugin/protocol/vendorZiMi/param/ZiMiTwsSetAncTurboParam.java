/*
 * Packs one ANC turbo mode value as a single byte after the common VendorCommonParam bytes, with
 * 85 given to the base constructor; the setter lets the mode change before the payload is built.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置ANC Turbo模式
 */
public class ZiMiTwsSetAncTurboParam extends VendorCommonParam {
    private int ancTurboMode;

    public ZiMiTwsSetAncTurboParam(int ancTurboMode) {
        super(85);
        this.ancTurboMode = ancTurboMode;
    }

    public int getAncTurboMode() {
        return ancTurboMode;
    }

    public void setAncTurboMode(int ancTurboMode) {
        this.ancTurboMode = ancTurboMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // The cast keeps only the low byte, so a mode of 511 is sent as 0xFF.
        byte[] paramLatter = new byte[]{(byte) ancTurboMode};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }

}
