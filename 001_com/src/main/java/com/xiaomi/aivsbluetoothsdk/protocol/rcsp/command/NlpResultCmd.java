package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpResultParam;

/**
 * Opcode 0x35, one above NlpRequestCmd; carries an NlpResultParam.
 */
public class NlpResultCmd extends CommandWithParamAndResponse {
    public NlpResultCmd(NlpResultParam nlpResultParam) {
        super(0x35, "NlpResultCmd", nlpResultParam);
    }
}
