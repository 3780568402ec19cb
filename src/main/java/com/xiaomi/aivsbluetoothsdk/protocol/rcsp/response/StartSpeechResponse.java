/*
 * Holds the single int value returned for a start-speech request, set once in the constructor,
 * with a getter and a toString showing it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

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
        return "StartSpeechResponse{" +
                "op=" + op +
                '}';
    }
}
