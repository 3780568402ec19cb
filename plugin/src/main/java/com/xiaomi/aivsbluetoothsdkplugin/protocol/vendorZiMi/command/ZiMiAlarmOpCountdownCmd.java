/*
 * Wraps the caller's param in a vendor command with a VendorCommonResponse reply, and tags both
 * the command and the param with the vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmOpCountdownParam;

public class ZiMiAlarmOpCountdownCmd extends VendorCmdWithResponse<ZiMiAlarmOpCountdownParam, VendorCommonResponse> {
    public ZiMiAlarmOpCountdownCmd(int vendorId, int productId, ZiMiAlarmOpCountdownParam param) {
        super("ZiMiAlarmOpCountdownCmd", param, vendorId, productId);
        // The param is dereferenced here, so a null param throws; the caller's object is changed.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
