/*
 * Wraps a ZimiAlarmSetChargingModeParam in a vendor command that expects a response, under a fixed
 * command name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZimiAlarmSetChargingModeParam;

/**
 * ziMiAlarm充电模式
 */

public class ZimiAlarmSetChargingModeCmd extends VendorCmdWithResponse {

    /**
     *
     * @param params 具体参数
     * @param vendorID 厂商ID
     * @param opcode 操作码
     */
    public ZimiAlarmSetChargingModeCmd(ZimiAlarmSetChargingModeParam params, int vendorID, int opcode) {
        super("ZimiAlarmSetChargingModeCmd", params, vendorID, opcode);
        // params must not be null, because these setters run on it after the base constructor has
        // already received it.
        params.setVendorID(vendorID);
        params.setProductID(opcode);
    }
}
