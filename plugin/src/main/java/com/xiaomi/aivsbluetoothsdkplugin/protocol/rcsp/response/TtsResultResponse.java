/*
 * Carries the TTS request ID that a device result reply refers to, fixed at construction and read
 * through its getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class TtsResultResponse extends CommonResponse {
    private int ttsRequestID;

    public TtsResultResponse(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }
}
