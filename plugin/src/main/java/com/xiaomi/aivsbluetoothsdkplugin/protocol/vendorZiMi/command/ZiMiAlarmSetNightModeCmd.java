/*
 * Wraps the caller's param in a vendor command with a VendorCommonResponse reply, and tags both
 * the command and the param with matching vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetNightModeParam;

public class ZiMiAlarmSetNightModeCmd extends VendorCmdWithResponse<ZiMiAlarmSetNightModeParam, VendorCommonResponse> {
    public ZiMiAlarmSetNightModeCmd(int vendorId, int productId, ZiMiAlarmSetNightModeParam param) {
        super("ZiMiAlarmSetNightModeCmd", param, vendorId, productId);
        // The param is written to here, so null throws; the caller's object is changed.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
