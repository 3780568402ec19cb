/*
 * Builds the parameter bytes for a light setting: the superclass's bytes followed by two bytes,
 * first the scene value from getLightSence and then the effect value.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiLightEffect;

public class ZiMiAlarmSetLightEffectParam extends VendorCommonParam {
    private ZiMiLightEffect ziMiLightEffect;

    public ZiMiAlarmSetLightEffectParam(ZiMiLightEffect ziMiLightEffect) {
        super(64);
        this.ziMiLightEffect = ziMiLightEffect;
    }

    public ZiMiLightEffect getZiMiLightEffect() {
        return ziMiLightEffect;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // Scene comes before effect, and each keeps only its low 8 bits. A null ZiMiLightEffect
        // throws NullPointerException at the first getter call.
        byte[] tempData = new byte[oldParam.length + 2];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        byte[] tempID = new byte[]{(byte) ziMiLightEffect.getLightSence()};
        System.arraycopy(tempID, 0, tempData, oldParam.length, 1);
        tempID = new byte[]{(byte) ziMiLightEffect.getLightEffect()};
        System.arraycopy(tempID, 0, tempData, oldParam.length + 1, 1);
        return tempData;
    }
}
