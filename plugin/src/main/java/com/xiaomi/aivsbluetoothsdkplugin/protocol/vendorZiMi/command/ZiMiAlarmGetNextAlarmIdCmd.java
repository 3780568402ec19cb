/*
 * Takes only the vendor and product ids, and each instance builds its own fresh param, so no param
 * state is shared between commands.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Carries no data of its own: its param is the plain vendor param with custom op ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID.
 */
public class ZiMiAlarmGetNextAlarmIdCmd extends VendorCmdWithResponse<VendorCommonParam, VendorCommonResponse> {
    public ZiMiAlarmGetNextAlarmIdCmd(int vendorId, int productId) {
        super("ZiMiAlarmGetNextAlarmIdCmd", new VendorCommonParam(VendorZiMiCmd.ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID), vendorId, productId);
        // The ids reach the param through getParam() after super has run, so the command and its
        // param carry the same vendor and product.
        getParam().setVendorID(vendorId);
        getParam().setProductID(productId);
    }
}
