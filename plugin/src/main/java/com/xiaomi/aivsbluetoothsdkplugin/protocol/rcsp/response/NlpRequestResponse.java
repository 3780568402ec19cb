/*
 * Carries the NLP request ID read from a device reply, fixed at construction and exposed only
 * through its getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NlpRequestResponse extends CommonResponse {
    private int nlpRequestID;

    public NlpRequestResponse(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public int getNlpRequestID() {
        return nlpRequestID;
    }
}
