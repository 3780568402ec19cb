/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsSetGameModeParam and expects
 * a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetGameModeParam;

public class ZiMiTwsSetGameModeCmd extends VendorCmdWithResponse<ZiMiTwsSetGameModeParam, VendorCommonResponse> {
    /**
     * Param comes first; the setters below make param carry the same vendor and product ids the
     * command was built with.
     */
    public ZiMiTwsSetGameModeCmd(ZiMiTwsSetGameModeParam param, int vendorId, int productId) {
        super("ZiMiTwsSetGameModeCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
