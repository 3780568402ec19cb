/*
 * Wraps a ZiMiAlarmUpdateAlarmParam in a vendor command that expects a response; unlike the other
 * commands here, its constructor takes vendor ID and opcode before the param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;

/**
 * 更新闹钟
 */

public class ZimiAlarmUpdateAlarmCmd extends VendorCmdWithResponse {

    /**
     *
     * @param vendorID 厂商ID
     * @param opcode 操作码
     * @param params 具体参数
     */
    public ZimiAlarmUpdateAlarmCmd(int vendorID, int opcode, ZiMiAlarmUpdateAlarmParam params) {
        super("ZimiAlarmUpdateAlarmCmd", params, vendorID, opcode);

        params.setVendorID(vendorID);
        // The opcode is recorded as the param's product ID.
        params.setProductID(opcode);
    }
}
