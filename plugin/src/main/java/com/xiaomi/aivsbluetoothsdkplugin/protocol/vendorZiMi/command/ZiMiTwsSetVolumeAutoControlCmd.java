/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsSetVolumeAutoControlParam
 * and expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetVolumeAutoControlParam;

public class ZiMiTwsSetVolumeAutoControlCmd extends VendorCmdWithResponse<ZiMiTwsSetVolumeAutoControlParam, VendorCommonResponse> {

    /**
     * Param comes first and the ids follow; the ids are handed to the superclass and also set on
     * param, which therefore must not be null.
     */
    public ZiMiTwsSetVolumeAutoControlCmd(ZiMiTwsSetVolumeAutoControlParam param, int vendorId, int productId) {
        super("ZiMiTwsSetVolumeAutoControlCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
