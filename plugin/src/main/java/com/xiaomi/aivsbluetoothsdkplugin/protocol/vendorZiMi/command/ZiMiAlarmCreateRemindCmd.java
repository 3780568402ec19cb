/*
 * Wraps the caller's param in a vendor command that expects a VendorCommonResponse, and gives the
 * command and the param matching vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmCreateRemindParam;

public class ZiMiAlarmCreateRemindCmd extends VendorCmdWithResponse<ZiMiAlarmCreateRemindParam, VendorCommonResponse> {
    public ZiMiAlarmCreateRemindCmd(int vendorId, int productId, ZiMiAlarmCreateRemindParam param) {
        super("ZiMiAlarmCreateRemindCmd", param, vendorId, productId);
        // The param is written to right after the super call, so it must not be null; the caller's
        // object is modified.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
