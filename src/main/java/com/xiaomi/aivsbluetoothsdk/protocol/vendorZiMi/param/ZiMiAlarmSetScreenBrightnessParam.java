/*
 * Builds command id 0x12: the base bytes plus one brightness byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetScreenBrightnessParam
 * @Description:MsgID:18 设置屏幕亮度
 */
public class ZiMiAlarmSetScreenBrightnessParam extends VendorCommonParam {
    private int screenBrightness;

    public ZiMiAlarmSetScreenBrightnessParam(int screenBrightness) {
        super(0x12);
        this.screenBrightness = screenBrightness;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        byte[] data = new byte[paramData.length + 1];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // Brightness keeps only its low 8 bits, so 256 is sent as 0 and 100 stays 100.
        System.arraycopy(new byte[]{(byte) screenBrightness}, 0, data, paramData.length, 1);
        return data;
    }
}
