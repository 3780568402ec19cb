/*
 * Builds the device-info request command for this vendor. The ids and the parameter go to the
 * response-capable base, and the ids are then stored on the parameter as well.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;

/**
 * 获取耳机信息cmd
 */

public class OneMoreGetDeviceInfoCmd extends VendorCmdWithResponse {
    public OneMoreGetDeviceInfoCmd(int vendorID,int productID, OneMoreGetDeviceInfoParam param) {
        super("OneMoreGetDeviceInfoCmd", param,vendorID, productID);
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
