/*
 * Sends one operation code as a one-byte payload. The (byte) cast keeps only the low eight bits,
 * so 0x101 would go out as 0x01.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class DeviceNotifyOpParam extends BaseParam {

    private int btOp;

    public DeviceNotifyOpParam(int btOp) {
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = new byte[1];
        paramData[0] = (byte)btOp;
        return paramData;
    }
}
