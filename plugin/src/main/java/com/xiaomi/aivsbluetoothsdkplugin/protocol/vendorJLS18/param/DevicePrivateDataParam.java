/*
 * Parameter for op 0x02 that sends a 32-bit mask after the op byte, giving a fixed five-byte
 * payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class DevicePrivateDataParam extends CustomCommonParam {
    private int mask;

    public DevicePrivateDataParam(int mask) {
        super(0x02);
        this.mask = mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] bytes = new byte[5];
        byte[] bytes1 = {(byte) getCustomOp()};
        System.arraycopy(bytes1,0,bytes,0,1);
        // Copies exactly four bytes from the converted mask into bytes 1 to 4; a shorter result
        // would make arraycopy throw.
        byte[] bytes2 = CHexConver.intToBigBytes(this.mask);
        System.arraycopy(bytes2,0, bytes,1,4);
        return bytes;
    }
}
