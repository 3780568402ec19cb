/*
 * Carries the NLP request ID that a device result reply refers to, fixed at construction and read
 * through its getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NlpResultResponse extends CommonResponse {
    private int nlpRequestID;

    public NlpResultResponse(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public int getNlpRequestID() {
        return nlpRequestID;
    }
}
