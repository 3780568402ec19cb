/*
 * Pairs an OneMoreConfigAutoPlayParam with a plain VendorCommonResponse. The constructor also
 * copies the vendor and product IDs onto the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;

public class OneMoreConfigAutoPlayCmd extends VendorCmdWithResponse<OneMoreConfigAutoPlayParam, VendorCommonResponse> {

    public OneMoreConfigAutoPlayCmd(int vendorId, int productId, OneMoreConfigAutoPlayParam param) {
        super("OneMoreConfigAutoPlayCmd", param, vendorId, productId);
        // Keeps the param's IDs equal to the command's IDs, overwriting any the caller set.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
