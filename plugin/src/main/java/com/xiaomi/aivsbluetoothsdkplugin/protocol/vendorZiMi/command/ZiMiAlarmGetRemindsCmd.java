/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and sets the same
 * vendor and product ids on the command and the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetRemindsParam;

public class ZiMiAlarmGetRemindsCmd extends VendorCmdWithResponse<ZiMiAlarmGetRemindsParam, VendorCommonResponse> {
    public ZiMiAlarmGetRemindsCmd(int vendorId, int productId, ZiMiAlarmGetRemindsParam param) {
        super("ZiMiAlarmGetRemindsCmd", param, vendorId, productId);
        // A null param throws here, and the caller's param object is modified in place.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
