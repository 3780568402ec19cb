/*
 * Wraps the caller's param in a vendor command answered by VendorCommonResponse, and stamps the
 * vendor and product ids on both the command and the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetVolumeParam;

public class ZiMiAlarmSetVolumeCmd extends VendorCmdWithResponse<ZiMiAlarmSetVolumeParam, VendorCommonResponse> {
    public ZiMiAlarmSetVolumeCmd(int vendorId, int productId, ZiMiAlarmSetVolumeParam param) {
        super("ZiMiAlarmSetVolumeCmd", param, vendorId, productId);
        // A null param throws here, and the caller's param object is modified.
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
