/*
 * Wraps the caller's param in a vendor command expecting a VendorCommonResponse, and tags the
 * command and the param with the same vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetTimeFormatParam;

public class ZiMiAlarmSetTimeFormatCmd extends VendorCmdWithResponse<ZiMiAlarmSetTimeFormatParam, VendorCommonResponse> {
    public ZiMiAlarmSetTimeFormatCmd(int vendorId, int productId, ZiMiAlarmSetTimeFormatParam param) {
        super("ZiMiAlarmSetTimeFormatCmd", param, vendorId, productId);
        // The param is dereferenced here, so null throws; the passed object is changed.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
