/*
 * Pairs an OneMoreGetDeviceInfoParam with an OneMoreGetDeviceInfoResponse. The reply is decoded by
 * the op 1 branch of ParseOneMoreCmd.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;

public class OneMoreGetDeviceInfoCmd extends VendorCmdWithResponse<OneMoreGetDeviceInfoParam, OneMoreGetDeviceInfoResponse> {

    public OneMoreGetDeviceInfoCmd(int vendorId, int productId, OneMoreGetDeviceInfoParam param) {
        super("OneMoreGetDeviceInfoCmd", param, vendorId, productId);
        // Keeps the param's IDs equal to the command's IDs, overwriting any the caller set.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
