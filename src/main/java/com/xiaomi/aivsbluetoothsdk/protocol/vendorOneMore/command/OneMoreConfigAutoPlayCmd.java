/*
 * Builds the autoplay configuration command. The vendor and product ids and the parameter go to
 * the response-capable vendor base, and the ids are then copied onto the parameter too.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;

/**
 * 配置自动播放cmd
 */

public class OneMoreConfigAutoPlayCmd extends VendorCmdWithResponse {

    public OneMoreConfigAutoPlayCmd(int vendorID, int productID, OneMoreConfigAutoPlayParam param) {
        super("OneMoreConfigAutoPlayCmd", param,vendorID, productID);
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
