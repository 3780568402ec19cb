/*
 * Wraps a caller-built ring-preview param as a command answered with the common vendor response,
 * and stamps the vendor and product IDs onto that param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmStartRingPreviewParam;

public class ZiMiAlarmStartRingPreviewCmd extends VendorCmdWithResponse<ZiMiAlarmStartRingPreviewParam, VendorCommonResponse> {
    public ZiMiAlarmStartRingPreviewCmd(int vendorId, int productId, ZiMiAlarmStartRingPreviewParam param) {
        super("ZiMiAlarmStartRingPreviewCmd", param, vendorId, productId);
        // The caller's own param object receives these IDs, since it is used as passed.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
