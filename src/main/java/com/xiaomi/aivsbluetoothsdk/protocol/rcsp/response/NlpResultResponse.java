/*
 * Holds the NLP session ID a result belongs to, set once in the constructor and read through its
 * getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class NlpResultResponse extends CommonResponse {

    private int nlpRequestID;

    public NlpResultResponse(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public int getNlpRequestID() {
        return nlpRequestID;
    }


}
