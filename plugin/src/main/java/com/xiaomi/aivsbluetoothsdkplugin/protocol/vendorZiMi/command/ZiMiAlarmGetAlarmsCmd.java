/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and gives both
 * the command and the param the same vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetAlarmsParam;

public class ZiMiAlarmGetAlarmsCmd extends VendorCmdWithResponse<ZiMiAlarmGetAlarmsParam, VendorCommonResponse> {
    public ZiMiAlarmGetAlarmsCmd(int vendorId, int productId, ZiMiAlarmGetAlarmsParam param) {
        super("ZiMiAlarmGetAlarmsCmd", param, vendorId, productId);
        // The param must not be null because it is modified here, after the super call.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
