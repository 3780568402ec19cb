/*
 * Wraps a single firmware update block parameter in a command. The constructor fixes the opcode
 * and name and hands the parameter to the generic base, which is typed for the block response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateBlockResponse;

/**
 * Opcode 0xe5; each instance carries one FirmwareUpdateBlockParam and expects a response.
 */
public class FirmwareUpdateBlockCmd extends CommandWithParamAndResponse<FirmwareUpdateBlockParam, FirmwareUpdateBlockResponse> {
    public FirmwareUpdateBlockCmd(FirmwareUpdateBlockParam firmwareUpdateParam) {
        // The block parameter is forwarded unchanged, with no null check here.
        super(0xe5, "FirmwareUpdateBlockCmd", firmwareUpdateParam);
    }
}
