/*
 * Custom op 1 parameter that puts the op code and a private op code in front of an arbitrary
 * payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

@Deprecated
public class JLS18DataParam extends CustomCommonParam {
    private int privateOpCode;
    private byte[] data;

    public JLS18DataParam(int privateOpCode, byte[] data) {
        super(1);
        this.privateOpCode = privateOpCode;
        // The array is kept by reference, so later edits by the caller show up in getParamData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] getParamData() {
        // Null or empty data yields just the 2-byte header; otherwise a 3-byte payload becomes 5
        // bytes.
        if (data == null || data.length <= 0) {
            return new byte[]{(byte) getCustomOp(), (byte) privateOpCode};
        }
        byte[] allData = new byte[data.length + 2];
        byte[] header = new byte[]{(byte) getCustomOp(), (byte) privateOpCode};
        System.arraycopy(header, 0, allData, 0, header.length);
        System.arraycopy(data, 0, allData, header.length, data.length);
        return allData;
    }

    public int getPrivateOpCode() {
        return privateOpCode;
    }
}
