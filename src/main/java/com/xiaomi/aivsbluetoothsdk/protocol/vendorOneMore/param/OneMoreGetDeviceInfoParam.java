/*
 * Builds the payload for a vendor command with custom op 1. The payload is the parent's param
 * bytes followed by four bytes derived from the mask given to the constructor, which getMask also
 * returns.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class OneMoreGetDeviceInfoParam extends VendorCommonParam {
    private int mask = 0;

    public OneMoreGetDeviceInfoParam(int mask) {
        // custom op: get device info
        super(1);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] parentData = super.getParamData();
        int paramLen = 4;
        int dataLen = parentData.length + paramLen;
        int curOffset = 0;
        byte[] data = new byte[dataLen];
        System.arraycopy(parentData, 0, data, 0, parentData.length);
        curOffset += parentData.length;
        byte[] paramBytes = CHexConver.intToBigBytes(mask);
        // Copies exactly the first four bytes of CHexConver.intToBigBytes(mask) to offset N, where
        // N is the parent data length, giving an N+4 byte result.
        System.arraycopy(paramBytes, 0, data, curOffset, paramLen);
        return data;
    }


}
