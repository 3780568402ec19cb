/*
 * Sends a single reboot operation byte. getParamData casts param to a byte and keeps only its low
 * eight bits, while toString prints the full int.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class RebootDeviceParam extends BaseParam{
    //操作参数
    private int param;

    public RebootDeviceParam(int param) {
        this.param = param;
    }

    public byte[] getParamData(){
        return new byte[]{(byte) param};
    }

    @Override
    public String toString() {
        return "RebootDeviceParam{" +
                "param=" + param +
                '}';
    }
}
