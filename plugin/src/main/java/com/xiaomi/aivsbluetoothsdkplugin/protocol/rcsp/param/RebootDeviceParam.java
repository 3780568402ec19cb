/*
 * Encodes the reboot argument as a single byte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

/**
 * 用于Reboot 设备
 *
 */
public class RebootDeviceParam extends BaseParam {
    private int param;

    public RebootDeviceParam(int param) {
        this.param = param;
    }

    @Override
    public byte[] getParamData() {
        // The cast keeps only the low 8 bits, so 257 is sent as 1.
        return new byte[]{(byte) (param)};
    }

    @Override
    public String toString() {
        return "RebootDeviceParam{" +
                "param=" + param +
                '}';
    }
}
