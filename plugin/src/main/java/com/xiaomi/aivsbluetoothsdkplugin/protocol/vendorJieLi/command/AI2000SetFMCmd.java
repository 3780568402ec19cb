/*
 * Pairs the FM-setting parameter with a plain vendor response as a vendor command. The vendor and
 * product IDs are passed to the base constructor and also stored on the parameter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.AI2000SetFMParam;

public class AI2000SetFMCmd extends VendorCmdWithResponse<AI2000SetFMParam, VendorCommonResponse> {

    public AI2000SetFMCmd(int vendorId, int productId, AI2000SetFMParam param) {
        super("AI2000SetFMParam", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
