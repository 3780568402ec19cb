/*
 * Builds the night mode command for id 0x13 by appending NightMode's raw bytes to the base bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetNightModeParam
 * @Description: MsgID:19 设置夜光模式
 */
public class ZiMiAlarmSetNightModeParam extends VendorCommonParam {
    private NightMode mNightMode;

    public ZiMiAlarmSetNightModeParam(NightMode mNightMode) {
        super(0x13);
        this.mNightMode = mNightMode;
    }


    public NightMode getNightMode() {
        return mNightMode;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // getRawData is read three times and must keep the same length across those calls; a null
        // NightMode throws NullPointerException here rather than at construction.
        byte[] data = new byte[paramData.length + mNightMode.getRawData().length];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(mNightMode.getRawData(), 0, data, paramData.length, mNightMode.getRawData().length);
        return data;
    }
}
