/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsFindPhoneParam and expects a
 * VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsFindPhoneParam;

public class ZiMiTwsFindPhoneCmd extends VendorCmdWithResponse<ZiMiTwsFindPhoneParam, VendorCommonResponse> {

    /**
     * Param comes first here and the ids after; the ids go to the superclass and are also written
     * into param.
     */
    public ZiMiTwsFindPhoneCmd(ZiMiTwsFindPhoneParam param, int vendorId, int productId) {
        super("ZiMiTwsFindPhoneCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
