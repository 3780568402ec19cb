/*
 * Encodes a TTS result as two bytes: the request ID at offset 0 and the request status at offset
 * 1, each reduced to one byte by CHexConver.intToByte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * TTS结果(TtsResult)
 */
public class TtsResultParam extends BaseParam {

    private int ttsRequestID;
    private int ttsRequestStatus;

    public TtsResultParam(int ttsRequestID, int ttsRequestStatus) {
        this.ttsRequestID = ttsRequestID;
        this.ttsRequestStatus = ttsRequestStatus;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }

    public int getTtsRequestStatus() {
        return ttsRequestStatus;
    }

    public void setTtsRequestID(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public void setTtsRequestStatus(int ttsRequestStatus) {
        this.ttsRequestStatus = ttsRequestStatus;
    }

    @Override
    public byte[] getParamData() {
        // The array is built fresh on each call, so values changed through the setters between
        // calls show up in the next payload.
        byte[] temp = new byte[2];

        byte[] data1 = new byte[]{CHexConver.intToByte(ttsRequestID)};
        byte[] data2 = new byte[]{CHexConver.intToByte(ttsRequestStatus)};

        System.arraycopy(data1, 0, temp, 0, 1);
        System.arraycopy(data2, 0, temp, 1, 1);

        return temp;
    }
}
