/*
 * Builds the press-key command. The parameter comes first here, unlike the AI2000 commands, and
 * the vendor and product ids are copied onto the parameter after the base is set up.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;

/**
 * 智能盒子的press key请求包
 *
 */
public class JieliAnbeiPressKeyCmd extends VendorCmdWithResponse {

    public JieliAnbeiPressKeyCmd(JieliAnbeiPressKeyParam param, int vendorId, int productId) {
        super("JieliAnbeiPressKeyCmd", param, vendorId, productId);
        // Callers must pass a non-null parameter, since it is used directly after the super call.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
