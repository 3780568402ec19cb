/*
 * Pairs the device-info parameter with its parsed response type as a vendor command. The vendor
 * and product IDs go to the base constructor and are also stored on the parameter, so the
 * parameter must not be null.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.response.AI2000GetDeviceInfoResponse;

public class AI2000GetDeviceInfoCmd extends VendorCmdWithResponse<AI2000GetDeviceInfoParam, AI2000GetDeviceInfoResponse> {

    public AI2000GetDeviceInfoCmd(int vendorId, int productId, AI2000GetDeviceInfoParam param) {
        super("AI2000GetDeviceInfoCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
