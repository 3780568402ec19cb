package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpRequestParam;

/**
 * Opcode 0x34; NlpResultCmd uses the next value, 0x35.
 */
public class NlpRequestCmd extends CommandWithParamAndResponse {
    public NlpRequestCmd(NlpRequestParam nlpRequestParam) {
        super(0x34, "NlpRequestCmd", nlpRequestParam);
    }
}
