/*
 * Holds the request ID from a reply to a speech-recognition request. The constructor sets it once,
 * and no setter exists, so the value can only be read back.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 语音识别请求的响应。
 */
public class AsrRequestResponse extends CommonResponse {
    //语音识别请求ID
    private int asrRequestID;
    /**
     * Takes the ID from the caller as it is and does not parse any raw bytes.
     */
    public AsrRequestResponse(int asrRequestID) {
        super();
        this.asrRequestID = asrRequestID;
    }
    public int getAsrRequestID() {
        return asrRequestID;
    }
}
