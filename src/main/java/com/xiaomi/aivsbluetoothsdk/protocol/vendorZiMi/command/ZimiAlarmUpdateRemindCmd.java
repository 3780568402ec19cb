/*
 * Wraps a ZiMiAlarmUpdateRemindParam in a vendor command that expects a response, copying the
 * vendor ID and the opcode (as product ID) into the param after the base constructor runs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;

/**
 * 添加或更新提醒
 */

public class ZimiAlarmUpdateRemindCmd extends VendorCmdWithResponse {

    public ZimiAlarmUpdateRemindCmd(int vendorID, int opcode, ZiMiAlarmUpdateRemindParam params) {
        super("ZimiAlarmUpdateRemindCmd", params, vendorID, opcode);

        params.setVendorID(vendorID);
        params.setProductID(opcode);
    }

}
