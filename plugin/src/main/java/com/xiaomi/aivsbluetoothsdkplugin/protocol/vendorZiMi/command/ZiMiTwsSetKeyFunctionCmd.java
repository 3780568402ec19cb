/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsSetKeyFunctionParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetKeyFunctionParam;

public class ZiMiTwsSetKeyFunctionCmd extends VendorCmdWithResponse<ZiMiTwsSetKeyFunctionParam, VendorCommonResponse> {

    /**
     * Forwards the ids to the superclass, then mirrors them into param so both hold the same
     * vendor and product ids.
     */
    public ZiMiTwsSetKeyFunctionCmd(ZiMiTwsSetKeyFunctionParam param, int vendorId, int productId) {
        super("ZiMiTwsSetKeyFunctionCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
