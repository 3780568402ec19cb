/*
 * Vendor command for the Anbei key event, which ParseJieLiCmd builds from an incoming command.
 * Unlike the AI2000 commands, it takes the parameter first and the vendor and product IDs after
 * it.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;

public class JieliAnbeiPressKeyCmd extends VendorCmdWithResponse<JieliAnbeiPressKeyParam, VendorCommonResponse> {

    public JieliAnbeiPressKeyCmd(JieliAnbeiPressKeyParam param, int vendorId, int productId) {
        super("JieliAnbeiPressKeyCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
