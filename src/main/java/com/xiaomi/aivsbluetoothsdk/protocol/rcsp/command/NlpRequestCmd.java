/*
 * Builds the NLP request command. The constructor only fixes the opcode and name and forwards the
 * given parameter to the generic parameter-and-response base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NlpRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.NlpRequestResponse;

/**
 * Opcode 0x34; NlpResultCmd uses the next value, 0x35.
 */
public class NlpRequestCmd extends CommandWithParamAndResponse<NlpRequestParam, NlpRequestResponse> {
    public NlpRequestCmd(NlpRequestParam nlpRequestParam) {
        // 0x34 is decimal 52, and the parameter is passed on unchanged.
        super(0x34, "NlpRequestCmd", nlpRequestParam);
    }
}
