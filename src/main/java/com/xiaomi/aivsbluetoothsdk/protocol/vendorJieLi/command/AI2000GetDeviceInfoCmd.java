/*
 * Builds a device-info request command: the name, parameter, vendor id and product id go to the
 * response-capable vendor base, and both ids are also set on the parameter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;

/**
 * 获取deivce信息cmd
 */
public class AI2000GetDeviceInfoCmd extends VendorCmdWithResponse {
    public AI2000GetDeviceInfoCmd(int vendorId, int productId, AI2000GetDeviceInfoParam param) {
        super("AI2000GetDeviceInfoCmd", param, vendorId, productId);
        // The parameter gets the same ids as the command, so the two always agree.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }

}
