/*
 * Custom op 5 parameter whose payload is two bytes: the op code, then the low byte of btOp.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

public class DeviceBluetoothNotifyParam extends CustomCommonParam {

    private int btOp;

    public DeviceBluetoothNotifyParam(int btOp) {
        super(5);
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) getCustomOp(), (byte) btOp};
    }
}
