/*
 * Builds the bytes for setting an FM frequency: the base parameter bytes, followed by the
 * frequency in two bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class AI2000SetFMParam extends VendorCommonParam {
    private int freq;

    public AI2000SetFMParam(int freq) {
        super(2);
        this.freq = freq;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        int length = paramData.length;
        byte[] data = new byte[length + 2];
        if (length != 0) {
            System.arraycopy(paramData, 0, data, 0, paramData.length);
        }
        // The frequency takes the last two bytes, as returned by int2byte2. With an empty base
        // array, the result is exactly those two bytes.
        System.arraycopy(CHexConver.int2byte2(freq),0,data,length,2);
        return data;
    }
}
