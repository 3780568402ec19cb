/*
 * Builds a vendor command, named after its class, that sends a ZiMiAlarmUpdateRemindParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;

public class ZimiAlarmUpdateRemindCmd extends VendorCmdWithResponse<ZiMiAlarmUpdateRemindParam, VendorCommonResponse> {
    /**
     * Ids come first and param last; after the superclass call, both ids are written onto param as
     * well.
     */
    public ZimiAlarmUpdateRemindCmd(int vendorId, int productId,ZiMiAlarmUpdateRemindParam param) {
        super("ZimiAlarmUpdateRemindCmd", param,vendorId,productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
