/*
 * Packs a night-mode setting into a vendor command payload: the common parameter bytes from
 * VendorCommonParam come first, and the NightMode raw bytes follow them.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;

/**
 * 设置夜间模式
 */
public class ZiMiAlarmSetNightModeParam extends VendorCommonParam {
    private NightMode mNightMode;

    public ZiMiAlarmSetNightModeParam(NightMode mNightMode) {
        super(19);
        this.mNightMode = mNightMode;
    }

    public NightMode getNightMode() {
        return mNightMode;
    }

    @Override
    public byte[] getParamData() {
        // A fresh array sized to hold both parts is filled with two copies; a null night mode
        // throws NullPointerException here.
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter = mNightMode.getRawData();
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
