/*
 * Builds command id 0x10: the base bytes plus one byte carrying the light indicator state.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * MsgID:16 灯闪A2DP数据状态设置
 */
public class ZiMiAlarmSetLightIndicatorsParam extends VendorCommonParam {

    public ZiMiAlarmSetLightIndicatorsParam(int lightIndicator) {
        super(0x10);
        this.lightIndicator = lightIndicator;
    }

    public int getLightIndicator() {
        return lightIndicator;
    }

    /**
     * 灯闪状态
     */
    private int lightIndicator;


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        byte[] data = new byte[paramData.length + 1];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // The int is truncated to 8 bits, so only 0 to 255 arrive unchanged.
        System.arraycopy(new byte[]{(byte) lightIndicator}, 0, data, paramData.length, 1);
        return data;
    }
}
