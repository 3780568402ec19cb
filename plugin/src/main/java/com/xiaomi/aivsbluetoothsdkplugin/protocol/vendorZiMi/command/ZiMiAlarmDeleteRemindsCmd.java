/*
 * Wraps the caller's param in a vendor command with a VendorCommonResponse reply, and stamps the
 * same vendor and product ids on the command and on the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmDeleteRemindsParam;

public class ZiMiAlarmDeleteRemindsCmd extends VendorCmdWithResponse<ZiMiAlarmDeleteRemindsParam, VendorCommonResponse> {
    public ZiMiAlarmDeleteRemindsCmd(int vendorId, int productId, ZiMiAlarmDeleteRemindsParam param) {
        super("ZiMiAlarmDeleteRemindsCmd", param, vendorId, productId);
        // A null param fails at this line, and the caller's param is changed in place.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
