/*
 * Holds the request ID carried by a reply to a speech-recognition result. Only the constructor
 * sets it, and the getter exposes it read-only.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 语音识别结果的响应。
 */
public class AsrResultResponse extends CommonResponse {
    //语音识别请求ID
    private int asrRequestID;

    public AsrResultResponse(int asrRequestID) {
        super();
        this.asrRequestID = asrRequestID;
    }

    public int getAsrRequestID() {
        return asrRequestID;
    }
}
