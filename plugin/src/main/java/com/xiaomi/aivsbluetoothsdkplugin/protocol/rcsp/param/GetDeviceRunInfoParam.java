/*
 * Sends a four-byte payload built from the mask by CHexConver.intToBigBytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class GetDeviceRunInfoParam extends BaseParam {

    private int mask;

    public GetDeviceRunInfoParam(int mask) {
        this.mask = mask;
    }

    @Override
    public byte[] getParamData() {

        byte[] paramData = new byte[4];
        byte[] someBytes = CHexConver.intToBigBytes(mask);
        // Copies exactly the first four bytes of the conversion result into the fixed-size
        // payload.
        System.arraycopy(someBytes, 0, paramData, 0, 4);
        return paramData;
    }
}
