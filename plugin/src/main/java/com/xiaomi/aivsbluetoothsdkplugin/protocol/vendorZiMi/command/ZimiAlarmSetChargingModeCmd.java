/*
 * Builds a vendor command, named after its class, that sends a ZimiAlarmSetChargingModeParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZimiAlarmSetChargingModeParam;

public class ZimiAlarmSetChargingModeCmd extends VendorCmdWithResponse<ZimiAlarmSetChargingModeParam, VendorCommonResponse> {
    /**
     * Unlike the other alarm commands here, this one takes param first; the ids are also stamped
     * onto param.
     */
    public ZimiAlarmSetChargingModeCmd(ZimiAlarmSetChargingModeParam param, int vendorId, int productId) {
        super("ZimiAlarmSetChargingModeCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
