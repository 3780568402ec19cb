/*
 * Builds the bytes for a device-info request: the base parameter bytes, followed by a 4-byte mask.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class AI2000GetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public AI2000GetDeviceInfoParam(int mask) {
        super(1);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        int length = paramData.length;
        byte[] data = new byte[length + 4];
        if (length != 0) {
            System.arraycopy(paramData, 0, data, 0, paramData.length);
        }
        // The mask fills the last four bytes, as returned by intToBigBytes. With 3 base bytes, the
        // result is 7 bytes long and the mask sits at indexes 3 to 6.
        System.arraycopy(CHexConver.intToBigBytes(mask),0,data,length,4);
        return data;
    }
}
