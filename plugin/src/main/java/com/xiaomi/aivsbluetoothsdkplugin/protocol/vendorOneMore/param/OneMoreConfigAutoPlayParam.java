/*
 * Builds the request bytes that set auto-play: the inherited param data followed by one value
 * byte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class OneMoreConfigAutoPlayParam extends VendorCommonParam {

    private int bAutoPlay;

    public OneMoreConfigAutoPlayParam(int bAutoPlay) {
        // Custom op 2, which ParseOneMoreCmd decodes as a header-only common response.
        super(2);
        this.bAutoPlay = bAutoPlay;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = super.getParamData();
        byte[] param = new byte[data.length + 1];
        System.arraycopy(data, 0, param, 0, data.length);
        // Example: 7 bytes of inherited data become 8, with bAutoPlay converted by
        // CHexConver.intToByte in the last slot.
        System.arraycopy(new byte[]{CHexConver.intToByte(bAutoPlay)}, 0, param, data.length, 1);
        return param;
    }
}
