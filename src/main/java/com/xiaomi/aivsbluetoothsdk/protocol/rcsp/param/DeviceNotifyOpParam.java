/*
 * Sends a single operation-type byte: getParamData casts btOp to a byte, so only its low eight
 * bits reach the payload; for example, 0x101 becomes 0x01.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class DeviceNotifyOpParam extends BaseParam{
    //操作类型
    private int btOp;

    public DeviceNotifyOpParam(int btOp) {
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }

    public byte[] getParamData(){
        return new byte[]{(byte) btOp};
    }
}
