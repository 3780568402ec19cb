/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and gives the
 * command and the param the same vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetCountdownParam;

public class ZiMiAlarmSetCountdownCmd extends VendorCmdWithResponse<ZiMiAlarmSetCountdownParam, VendorCommonResponse> {
    public ZiMiAlarmSetCountdownCmd(int vendorId, int productId, ZiMiAlarmSetCountdownParam param) {
        super("ZiMiAlarmSetCountdownCmd", param, vendorId, productId);
        // A null param throws here, and the caller's param object is modified.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
