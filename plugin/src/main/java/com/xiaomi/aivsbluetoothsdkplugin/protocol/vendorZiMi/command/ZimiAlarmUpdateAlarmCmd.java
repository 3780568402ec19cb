/*
 * Builds a vendor command, named after its class, that sends a ZiMiAlarmUpdateAlarmParam and
 * expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;

public class ZimiAlarmUpdateAlarmCmd extends VendorCmdWithResponse<ZiMiAlarmUpdateAlarmParam, VendorCommonResponse> {
    /**
     * Ids come first and param last, as in the other alarm commands; param is also given both ids,
     * so it must not be null.
     */
    public ZimiAlarmUpdateAlarmCmd(int vendorId, int productId,ZiMiAlarmUpdateAlarmParam param) {
        super("ZimiAlarmUpdateAlarmCmd", param,vendorId,productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
