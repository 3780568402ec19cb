/*
 * Builds the parameter bytes for the light-indicator setting: the superclass's bytes plus one byte
 * taken from lightIndicator.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmSetLightIndicatorsParam extends VendorCommonParam {

    private int lightIndicator;

    public ZiMiAlarmSetLightIndicatorsParam(int lightIndicator) {
        super(16);
        this.lightIndicator = lightIndicator;
    }

    public int getLightIndicator() {
        return lightIndicator;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        byte[] tempData = new byte[oldParam.length + 1];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        // Values above 255 wrap to their low 8 bits, so 257 is sent as 1.
        byte[] tempID = new byte[]{(byte) lightIndicator};
        System.arraycopy(tempID, 0, tempData, oldParam.length, 1);
        return tempData;
    }
}
