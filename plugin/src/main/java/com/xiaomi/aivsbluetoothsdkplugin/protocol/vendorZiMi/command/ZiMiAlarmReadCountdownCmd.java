/*
 * Needs only the vendor and product ids; every instance builds a fresh param of its own, so
 * separate commands share no param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Carries no data of its own: its param is the plain vendor param with custom op ZIMI_ALARM_READ_COUNTDOWN.
 */
public class ZiMiAlarmReadCountdownCmd extends VendorCmdWithResponse<VendorCommonParam, VendorCommonResponse> {
    public ZiMiAlarmReadCountdownCmd(int vendorId, int productId) {
        super("ZiMiAlarmReadCountdownCmd", new VendorCommonParam(VendorZiMiCmd.ZIMI_ALARM_READ_COUNTDOWN), vendorId, productId);
        // The ids reach the param through getParam() once super has run, which keeps the command
        // and its param on the same vendor and product.
        getParam().setVendorID(vendorId);
        getParam().setProductID(productId);
    }
}
