/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and tags both the
 * command and the param with the same vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmCreateAlarmParam;

public class ZiMiAlarmCreateAlarmCmd extends VendorCmdWithResponse<ZiMiAlarmCreateAlarmParam, VendorCommonResponse> {
    public ZiMiAlarmCreateAlarmCmd(int vendorId, int productId, ZiMiAlarmCreateAlarmParam param) {
        super("ZiMiAlarmCreateAlarmCmd", param, vendorId, productId);
        // A null param throws here, and the caller's param object is itself modified.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
