/*
 * Builds a vendor command, named after its class, that carries a ZiMiAlarmSwitchKeypressParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSwitchKeypressParam;

public class ZiMiAlarmSwitchKeypressCmd extends VendorCmdWithResponse<ZiMiAlarmSwitchKeypressParam, VendorCommonResponse> {
    /**
     * The ids come before param here; both go to the superclass and are also copied onto param, so
     * param must not be null.
     */
    public ZiMiAlarmSwitchKeypressCmd(int vendorId, int productId,ZiMiAlarmSwitchKeypressParam param) {
        super("ZiMiAlarmSwitchKeypressCmd", param,vendorId,productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
