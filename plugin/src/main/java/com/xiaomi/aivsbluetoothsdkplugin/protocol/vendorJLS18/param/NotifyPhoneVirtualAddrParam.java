/*
 * Parameter for op 0x09 that sends the phone's virtual address bytes as given, with no length
 * prefix, after the op byte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

public class NotifyPhoneVirtualAddrParam extends CustomCommonParam {
    private byte[] mVirtualAddr;

    public NotifyPhoneVirtualAddrParam(byte[] addr) {
        super(0x09);
        mVirtualAddr = addr;
    }


    public byte[] getVirtualAddr() {
        return mVirtualAddr;
    }

    @Override
    public byte[] getParamData() {
        int customOp = getCustomOp();
        // A null address is treated like an empty one, giving only {0x09}; a six-byte address
        // gives seven bytes with the address starting at index 1.
        int addrLength = (mVirtualAddr == null) ? 0 : mVirtualAddr.length;
        byte[] bytes = new byte[addrLength + 1];
        bytes[0] = (byte) customOp;
        if (addrLength > 0) {
            System.arraycopy(mVirtualAddr, 0, bytes, 1, addrLength);
        }
        return bytes;
    }
}
