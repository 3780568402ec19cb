/*
 * Holds the session ID returned for a TTS request, set once in the constructor and read through
 * its getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class TtsRequestResponse extends CommonResponse {

    private int ttsRequestID;  //请求的会话id

    public TtsRequestResponse(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }
}
