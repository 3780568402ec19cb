/*
 * Parameter for op 0x05 that carries one extra byte, btOp, after the op code.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

public class DeviceBluetoothNotifyParam extends CustomCommonParam {
    private int btOp;

    public DeviceBluetoothNotifyParam(int btOp) {
        super(0x05);
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }

    @Override
    public byte[] getParamData() {
        // Two bytes: for example btOp 1 gives {0x05, 0x01}.
        return new byte[]{(byte) getCustomOp(), (byte) btOp};
    }
}
