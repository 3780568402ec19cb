/*
 * Carries the TTS request ID read from a device reply, fixed at construction and read through its
 * getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class TtsRequestResponse extends CommonResponse {
    private int ttsRequestID;

    public TtsRequestResponse(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }
}
