/*
 * Deprecated parameter for op 1 that sends a private op code followed by an optional raw data
 * block.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

@Deprecated
public class JLS18DataParam extends CustomCommonParam {
    private int privateOpCode;
    private byte[] data;

    public JLS18DataParam(int privateOpCode, byte[] data) {
        super(1);
        this.privateOpCode = privateOpCode;
        this.data = data;
    }

    public int getPrivateOpCode() {
        return privateOpCode;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] getParamData() {
        byte[] bytes = null;
        // With data {0xAA, 0xBB} and privateOpCode 3, the payload becomes {0x01, 0x03, 0xAA,
        // 0xBB}. The data array is copied at send time, so later changes to the caller's array
        // show up in the next serialization.
        if (this.data != null && this.data.length > 0) {
            bytes = new byte[this.data.length + 2];
            byte[] paramtByte = new byte[2];
            paramtByte[0] = (byte) getCustomOp();
            paramtByte[1] = (byte) privateOpCode;
            System.arraycopy(paramtByte, 0, bytes, 0, 2);
            System.arraycopy(this.data, 0, bytes, 2, this.data.length);
        } else {
            bytes = new byte[2];
            bytes[0] = (byte) getCustomOp();
            bytes[1] = (byte) privateOpCode;
        }
        return bytes;
    }
}
