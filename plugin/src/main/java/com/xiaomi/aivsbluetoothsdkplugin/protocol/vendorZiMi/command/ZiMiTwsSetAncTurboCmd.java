/*
 * Builds a vendor command, named after its class, that sends a ZiMiTwsSetAncTurboParam and expects
 * a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetAncTurboParam;

public class ZiMiTwsSetAncTurboCmd extends VendorCmdWithResponse<ZiMiTwsSetAncTurboParam, VendorCommonResponse> {
    /**
     * This uses the same argument order as the find-phone command; vendorId and productId are
     * stored twice, in the superclass and on param.
     */
    public ZiMiTwsSetAncTurboCmd(ZiMiTwsSetAncTurboParam param,int vendorId, int productId) {
        super("ZiMiTwsSetAncTurboCmd", param,vendorId,productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
