/*
 * Custom op 2 parameter that serializes a 32-bit mask after the op code, giving a fixed 5-byte
 * payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class DevicePrivateDataParam extends CustomCommonParam {

    private int mask;

    public DevicePrivateDataParam(int mask) {
        super(2);
        this.mask = mask;
    }

    // byte0: custom op code, byte1~4: mask (big-endian)
    @Override
    public byte[] getParamData() {
        byte[] data = new byte[5];
        System.arraycopy(new byte[]{(byte) getCustomOp()}, 0, data, 0, 1);
        byte[] dataMask = CHexConver.intToBigBytes(mask);
        // Exactly four bytes are copied from the converted mask, so arraycopy throws if the helper
        // returns fewer than four.
        System.arraycopy(dataMask, 0, data, 1, 4);
        return data;
    }
}
