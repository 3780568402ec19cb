/*
 * Wraps a ZiMiTwsSetVolumeAutoControlParam in a vendor command that expects a response, passing a
 * fixed command name, the vendor ID and the opcode to VendorCmdWithResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetVolumeAutoControlParam;

/**
 * TWS耳机音量自动控制命令
 */

public class ZiMiTwsSetVolumeAutoControlCmd extends VendorCmdWithResponse {

    /**
     *
     * @param params 具体参数
     * @param vendorID 厂商ID
     * @param opcode 操作码
     */
    public ZiMiTwsSetVolumeAutoControlCmd(ZiMiTwsSetVolumeAutoControlParam params, int vendorID, int opcode) {
        super("ZiMiTwsSetVolumeAutoControlCmd", params, vendorID, opcode);
        params.setVendorID(vendorID);
        // The opcode is stored as the param's product ID, so the param carries both values as
        // well.
        params.setProductID(opcode);
    }
}
