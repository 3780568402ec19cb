/*
 * Holds the session ID returned for an NLP request, set once in the constructor and read through
 * its getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class NlpRequestResponse extends CommonResponse {

    private int nlpRequestID;  //请求的会话id

    public NlpRequestResponse(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public int getNlpRequestID() {
        return nlpRequestID;
    }
}
