/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and copies the
 * same vendor and product ids into the command and into the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetLightIndicatorsParam;

public class ZiMiAlarmSetLightIndicatorsCmd extends VendorCmdWithResponse<ZiMiAlarmSetLightIndicatorsParam, VendorCommonResponse> {
    public ZiMiAlarmSetLightIndicatorsCmd(int vendorId, int productId, ZiMiAlarmSetLightIndicatorsParam param) {
        super("ZiMiAlarmSetLightIndicatorsCmd", param, vendorId, productId);
        // A null param throws at this line, and the caller's param object is modified rather than
        // copied.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
