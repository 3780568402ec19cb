package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.InquireUpdateParam;

/**
 * Opcode 0xe2; sends an InquireUpdateParam and expects a response.
 */
public class InquireUpdateCmd extends CommandWithParamAndResponse {
    public InquireUpdateCmd(InquireUpdateParam inquireUpdateParam) {
        super(0xe2, "InquireUpdateCmd", inquireUpdateParam);
    }
}
