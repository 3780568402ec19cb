/*
 * Custom op 9 parameter that sends the op code followed by the raw virtual address bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

public class NotifyPhoneVirtualAddrParam extends CustomCommonParam {


    private byte[] mVirtualAddr;


    public NotifyPhoneVirtualAddrParam(byte[] virtualAddr) {
        super(9);
        this.mVirtualAddr = virtualAddr;
    }

    @Override
    public byte[] getParamData() {
        byte customOpCode = (byte) getCustomOp();
        byte[] data = null;
        // A null address counts as length zero and gives a 1-byte payload; a 6-byte address gives
        // 7 bytes.
        int len = 0;
        if (mVirtualAddr != null) {
            len = mVirtualAddr.length;
        }
        data = new byte[1 + len];
        data[0] = customOpCode;
        if (len > 0) {
            System.arraycopy(mVirtualAddr, 0, data, 1, len);
        }
        return data;
    }

    public byte[] getVirtualAddr() {
        return mVirtualAddr;
    }
}
