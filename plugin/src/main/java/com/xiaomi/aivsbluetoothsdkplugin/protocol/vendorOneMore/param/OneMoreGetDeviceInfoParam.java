/*
 * Builds the device-info request: the inherited param data followed by the 4-byte mask.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class OneMoreGetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public OneMoreGetDeviceInfoParam(int mask) {
        // Custom op 1, which routes the reply to the device-info decoder in ParseOneMoreCmd.
        super(1);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = super.getParamData();
        byte[] param = new byte[data.length + 4];
        System.arraycopy(data, 0, param, 0, data.length);
        // The mask always adds four bytes, from CHexConver.intToBigBytes, after the inherited
        // data.
        System.arraycopy(CHexConver.intToBigBytes(mask), 0, param, data.length, 4);
        return param;
    }

}
