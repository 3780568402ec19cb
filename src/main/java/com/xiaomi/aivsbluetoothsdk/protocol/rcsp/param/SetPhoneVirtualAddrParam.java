/*
 * Carries a phone virtual address and sends a copy of its bytes as the payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * 设置手机虚拟地址(SetPhoneVirtualAddrParam)
 */
public class SetPhoneVirtualAddrParam extends BaseParam {
    private byte[] mVirtualAddr;

    public SetPhoneVirtualAddrParam(byte[] virtualAddr) {
        this.mVirtualAddr = virtualAddr;
    }

    public byte[] getVirtualAddr() {
        return mVirtualAddr;
    }


    @Override
    public byte[] getParamData() {
        // A null address gives an empty array rather than null, so the payload is zero bytes long.
        int len = mVirtualAddr == null ? 0 : mVirtualAddr.length;
        byte[] temp = new byte[len];
        if (len > 0) {
            System.arraycopy(mVirtualAddr, 0, temp, 0, len);
        }
        return temp;
    }
}
