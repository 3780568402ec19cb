/*
 * Response object that carries the ASR request ID it answers, set once in the constructor and only
 * readable afterward.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP：ASR request 回复
 */
public class AsrRequestResponse extends CommonResponse {

    private int asrRequestID;

    public AsrRequestResponse(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }

    public int getAsrRequestID() {
        return asrRequestID;
    }
}
