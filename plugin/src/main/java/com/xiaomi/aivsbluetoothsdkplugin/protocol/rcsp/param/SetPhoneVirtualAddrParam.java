/*
 * Sends the phone's virtual address bytes unchanged as the payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class SetPhoneVirtualAddrParam extends BaseParam {

    private byte[] mVirtualAddr;

    public SetPhoneVirtualAddrParam(byte[] mVirtualAddr) {
        this.mVirtualAddr = mVirtualAddr;
    }

    public byte[] getVirtualAddr() {
        return mVirtualAddr;
    }

    @Override
    public byte[] getParamData() {
        // A null address yields an empty payload instead of an exception.
        int len = mVirtualAddr != null ? mVirtualAddr.length : 0;
        byte[] paramData = new byte[len];
        if (len > 0) {
            // Copies, so later changes to the caller's array do not alter a payload already
            // returned.
            System.arraycopy(mVirtualAddr, 0, paramData, 0, len);
        }
        return paramData;
    }


}
