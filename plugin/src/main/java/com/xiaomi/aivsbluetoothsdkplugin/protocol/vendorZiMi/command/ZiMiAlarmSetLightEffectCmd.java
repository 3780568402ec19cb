/*
 * Wraps the caller's param in a vendor command that expects a VendorCommonResponse, and stamps the
 * vendor and product ids on both the command and the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetLightEffectParam;

public class ZiMiAlarmSetLightEffectCmd extends VendorCmdWithResponse<ZiMiAlarmSetLightEffectParam, VendorCommonResponse> {
    public ZiMiAlarmSetLightEffectCmd(int vendorId, int productId, ZiMiAlarmSetLightEffectParam param) {
        super("ZiMiAlarmSetLightEffectCmd", param, vendorId, productId);
        // The param must not be null, since it is written to after the super call; the caller's
        // object is changed.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
