package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrResultParam;

/**
 * Opcode 0x31, one above AsrRequestCmd; carries an AsrResultParam and expects a response.
 */
public class AsrResultCmd extends CommandWithParamAndResponse {
    public AsrResultCmd(AsrResultParam asrResultParam) {
        super(0x31, "AsrResultCmd", asrResultParam);
    }
}
