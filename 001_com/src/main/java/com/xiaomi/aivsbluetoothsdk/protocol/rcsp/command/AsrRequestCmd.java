package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrRequestParam;

/**
 * Opcode 0x30 command that sends an AsrRequestParam and expects a response.
 */
public class AsrRequestCmd extends CommandWithParamAndResponse {
    public AsrRequestCmd(AsrRequestParam asrRequestParam) {
        super(0x30, "AsrRequestCmd", asrRequestParam);
    }
}
