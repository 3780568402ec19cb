/*
 * Packs one screen brightness value into a vendor command payload, as one byte appended after the
 * common VendorCommonParam bytes, with 18 passed to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置屏幕亮度
 */
public class ZiMiAlarmSetScreenBrightnessParam extends VendorCommonParam {
    private int screenBrightness;

    public ZiMiAlarmSetScreenBrightnessParam(int screenBrightness) {
        super(18);
        this.screenBrightness = screenBrightness;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // The cast keeps only the low 8 bits, so 300 is sent as 44 and -1 as 0xFF.
        byte[] paramLatter = new byte[]{(byte) screenBrightness};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
