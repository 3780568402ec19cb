/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsSetEqModeParam and expects a
 * VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetEqModeParam;

public class ZiMiTwsSetEqModeCmd extends VendorCmdWithResponse<ZiMiTwsSetEqModeParam, VendorCommonResponse> {
    /**
     * Passes the ids to the superclass first, then copies them onto param; a null param cannot get
     * past the setters.
     */
    public ZiMiTwsSetEqModeCmd(ZiMiTwsSetEqModeParam param,int vendorId, int productId) {
        super("ZiMiTwsSetEqModeCmd", param,vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
