/*
 * Builds a vendor command, named after its class, that carries a ZiMiAlarmSyncTimeParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSyncTimeParam;

public class ZiMiAlarmSyncTimeCmd extends VendorCmdWithResponse<ZiMiAlarmSyncTimeParam, VendorCommonResponse> {
    /**
     * This uses the same ids-first argument order as the keypress command; the ids also land on
     * param, so a null param fails at the setters.
     */
    public ZiMiAlarmSyncTimeCmd(int vendorId, int productId,ZiMiAlarmSyncTimeParam param) {
        super("ZiMiAlarmSyncTimeCmd", param,vendorId,productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
