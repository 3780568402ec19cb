/*
 * Carries the ASR request ID for a result reply; the ID is fixed at construction and exposed only
 * through a getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP：ASR result 回复
 */
public class AsrResultResponse extends CommonResponse {

    private int asrRequestID;

    public AsrResultResponse(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }


    public int getAsrRequestID() {
        return asrRequestID;
    }

}
