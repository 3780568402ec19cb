/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and gives both
 * the command and the param the same vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetScreenBrightnessParam;

public class ZiMiAlarmSetScreenBrightnessCmd extends VendorCmdWithResponse<ZiMiAlarmSetScreenBrightnessParam, VendorCommonResponse> {
    public ZiMiAlarmSetScreenBrightnessCmd(int vendorId, int productId, ZiMiAlarmSetScreenBrightnessParam param) {
        super("ZiMiAlarmSetScreenBrightnessCmd", param, vendorId, productId);
        // A null param fails here, after the super call, and the caller's param object is modified
        // in place.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
