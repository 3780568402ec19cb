/*
 * Packs a TTS result into two bytes, the request ID followed by its status, each narrowed by
 * CHexConver.intToByte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class TtsResultParam extends BaseParam {
    private int ttsRequestID; //1字节
    private int ttsRequestStatus;

    public TtsResultParam(int ttsRequestID,int ttsRequestStatus){
        this.ttsRequestID = ttsRequestID;
        this.ttsRequestStatus = ttsRequestStatus;

    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }

    public void setTtsRequestID(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getTtsRequestStatus() {
        return ttsRequestStatus;
    }

    public void setTtsRequestStatus(int ttsRequestStatus) {
        this.ttsRequestStatus = ttsRequestStatus;
    }

    @Override
    public byte[] getParamData() {
        // ptr moves once, from 0 to 1, so the status lands in the second byte; adding a field
        // would also need a larger array.
        byte[] ttsResult = new byte[2];
        int ptr=0;
        byte[] ttsRequestIDBytes = {CHexConver.intToByte(ttsRequestID)};
        System.arraycopy(ttsRequestIDBytes, 0, ttsResult, ptr, ttsRequestIDBytes.length);
        ptr += ttsRequestIDBytes.length;

        byte[] ttsRequestStatusBytes = {CHexConver.intToByte(ttsRequestStatus)};
        System.arraycopy(ttsRequestStatusBytes, 0, ttsResult, ptr, ttsRequestStatusBytes.length);

        return ttsResult;
    }
}
