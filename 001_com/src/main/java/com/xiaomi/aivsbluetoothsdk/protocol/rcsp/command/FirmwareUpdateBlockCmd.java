package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;

/**
 * Opcode 0xe5; each instance carries one FirmwareUpdateBlockParam and expects a response.
 */
public class FirmwareUpdateBlockCmd extends CommandWithParamAndResponse {
    public FirmwareUpdateBlockCmd(FirmwareUpdateBlockParam firmwareUpdateParam) {
        super(0xe5, "FirmwareUpdateBlockCmd", firmwareUpdateParam);
    }
}
