/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and copies the
 * vendor and product ids into both the command and the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmDeleteAlarmsParam;

public class ZiMiAlarmDeleteAlarmsCmd extends VendorCmdWithResponse<ZiMiAlarmDeleteAlarmsParam, VendorCommonResponse> {
    public ZiMiAlarmDeleteAlarmsCmd(int vendorId, int productId, ZiMiAlarmDeleteAlarmsParam param) {
        super("ZiMiAlarmDeleteAlarmsCmd", param, vendorId, productId);
        // This dereferences param, so null throws here; the passed object is modified rather than
        // copied.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
