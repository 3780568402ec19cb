/*
 * Builds the payload for a vendor command with custom op 2. The payload is the parent's param
 * bytes followed by one byte holding the auto-play value passed to the constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class OneMoreConfigAutoPlayParam extends VendorCommonParam {

    private int bAutoPlay = 0;

    public OneMoreConfigAutoPlayParam(int bAutoPlay) {
        // custom op: config auto play
        super(2);
        this.bAutoPlay = bAutoPlay;
    }

    @Override
    public byte[] getParamData() {
        byte[] parentData = super.getParamData();
        int paramLen = 1;
        int dataLen = parentData.length + paramLen;
        int curOffset = 0;
        byte[] data = new byte[dataLen];
        System.arraycopy(parentData, 0, data, 0, parentData.length);
        curOffset += parentData.length;
        byte[] paramBytes = new byte[paramLen];
        // The value goes through CHexConver.intToByte and takes one byte. If the parent data is N
        // bytes, the result is N+1 bytes with this byte at index N.
        paramBytes[0] = CHexConver.intToByte(bAutoPlay);
        System.arraycopy(paramBytes, 0, data, curOffset, paramBytes.length);
        return data;
    }
}
