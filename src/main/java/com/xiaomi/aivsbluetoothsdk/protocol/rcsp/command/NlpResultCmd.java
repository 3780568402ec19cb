/*
 * Builds the NLP result command the same way as the request: a fixed opcode and name, with the
 * caller's parameter forwarded to the generic base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.NlpResultResponse;

/**
 * Opcode 0x35, one above NlpRequestCmd; carries an NlpResultParam.
 */
public class NlpResultCmd extends CommandWithParamAndResponse<NlpResultParam, NlpResultResponse> {
    public NlpResultCmd(NlpResultParam nlpResultParam) {
        // 0x35 is decimal 53, and the parameter is passed on unchanged.
        super(0x35, "NlpResultCmd", nlpResultParam);
    }
}
