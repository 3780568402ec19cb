/*
 * Builds the LED effect command for id 0x40: the base bytes, followed by two bytes taken from
 * ZiMiLightEffect.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiLightEffect;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetLightEffectParam
 * @Description: MsgID:64 设置LED灯效
 */
public class ZiMiAlarmSetLightEffectParam extends VendorCommonParam {
    private ZiMiLightEffect ziMiLightEffect;

    public ZiMiAlarmSetLightEffectParam(ZiMiLightEffect ziMiLightEffect) {
        super(0x40);
        this.ziMiLightEffect = ziMiLightEffect;
    }


    public ZiMiLightEffect getZiMiLightEffect() {
        return ziMiLightEffect;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        byte[] data = new byte[paramData.length + 2];

        System.arraycopy(paramData, 0, data, 0, paramData.length);

        // The getLightSence value goes first and the getLightEffect value second, each cut to one
        // byte; values 2 and 5 after a 2-byte base give [b0, b1, 2, 5].
        System.arraycopy(new byte[]{(byte) ziMiLightEffect.getLightSence()}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) ziMiLightEffect.getLightEffect()}, 0, data, paramData.length + 1, 1);
        return data;
    }
}
