/*
 * Holds the TTS session ID a result belongs to, set once in the constructor and read through its
 * getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class TtsResultResponse extends CommonResponse {

    private int ttsRequestID;

    public TtsResultResponse(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }


}
