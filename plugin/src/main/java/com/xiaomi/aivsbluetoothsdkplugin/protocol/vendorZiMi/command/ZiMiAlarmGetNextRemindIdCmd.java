/*
 * Takes only the vendor and product ids and creates a new param per instance, so no param state is
 * shared between commands.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Carries no data of its own: its param is the plain vendor param with custom op ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID.
 */
public class ZiMiAlarmGetNextRemindIdCmd extends VendorCmdWithResponse<VendorCommonParam, VendorCommonResponse> {
    public ZiMiAlarmGetNextRemindIdCmd(int vendorId, int productId) {
        super("ZiMiAlarmGetNextRemindIdCmd", new VendorCommonParam(VendorZiMiCmd.ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID), vendorId, productId);
        // The ids are copied onto the param through getParam() after super has run, so the command
        // and the param agree on vendor and product.
        getParam().setVendorID(vendorId);
        getParam().setProductID(productId);
    }
}
