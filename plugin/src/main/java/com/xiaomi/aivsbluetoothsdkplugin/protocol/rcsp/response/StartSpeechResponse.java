/*
 * Wraps the op value the device returned for a start-speech command; toString prints only op, not
 * the inherited raw data or opcode.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class StartSpeechResponse extends CommonResponse {
    private int op;

    public StartSpeechResponse(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public String toString() {
        return "StartSpeechResponse{" + "op=" + op + '}';
    }
}
