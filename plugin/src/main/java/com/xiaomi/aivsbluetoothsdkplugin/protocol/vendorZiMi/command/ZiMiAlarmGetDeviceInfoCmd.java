/*
 * Wraps the caller's param in a vendor command expecting a VendorCommonResponse, and tags the
 * command and the param alike with the vendor and product ids.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetDeviceInfoParam;

public class ZiMiAlarmGetDeviceInfoCmd extends VendorCmdWithResponse<ZiMiAlarmGetDeviceInfoParam, VendorCommonResponse> {
    public ZiMiAlarmGetDeviceInfoCmd(int vendorId, int productId, ZiMiAlarmGetDeviceInfoParam param) {
        super("ZiMiAlarmGetDeviceInfoCmd", param, vendorId, productId);
        // A null param throws at this point; the caller's param object ends up carrying these ids.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
