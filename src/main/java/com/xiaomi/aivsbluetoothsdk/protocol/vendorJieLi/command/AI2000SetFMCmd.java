/*
 * Wraps an FM-frequency parameter in a vendor command that expects a reply, and stores the given
 * vendor and product ids on that parameter as well.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000SetFMParam;

/**
 * 设置FM频率cmd
 */
public class AI2000SetFMCmd extends VendorCmdWithResponse {
    public AI2000SetFMCmd(int vendorId, int productId, AI2000SetFMParam param) {
        super("AI2000SetFMParam", param, vendorId, productId);
        // The ids are copied onto the parameter after the base constructor has received them.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }

}
