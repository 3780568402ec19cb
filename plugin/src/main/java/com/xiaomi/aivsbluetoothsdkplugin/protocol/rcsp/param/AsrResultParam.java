/*
 * Serialises a speech-recognition result as a three-byte header followed by the raw result bytes.
 * The header holds the request ID, the status and the partial flag, one byte each from
 * CHexConver.intToByte. The result bytes, when present, are appended unchanged.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 语音识别结果
 */

public class AsrResultParam extends BaseParam {

    private int     asrRequestID;         // 语音识别请求ID
    private int     asrRequestStatus;     // 当前状态值
    private int     isAsrPartial;         // 是否包含中间阶段识别结果码流
    private byte[]  asrResult;            // 语音识别结果

    public int getAsrRequestID() {
        return asrRequestID;
    }

    public void setAsrRequestID(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }

    public int getAsrRequestStatus() {
        return asrRequestStatus;
    }

    public void setAsrRequestStatus(int asrRequestStatus) {
        this.asrRequestStatus = asrRequestStatus;
    }

    public int getIsAsrPartial() {
        return isAsrPartial;
    }

    public void setIsAsrPartial(int isAsrPartial) {
        this.isAsrPartial = isAsrPartial;
    }

    public byte[] getAsrResult() {
        return asrResult;
    }

    public void setAsrResult(byte[] asrResult) {
        this.asrResult = asrResult;
    }

    @Override
    public byte[] getParamData() {

        // asrRequestIDByte is only a one-byte scratch array reused for each header field; its
        // length of 1 sets how many bytes each header copy moves.
        byte[] asrRequestIDByte     = new byte[1];
        byte[] someByte             = new byte[3];

        System.arraycopy(new byte[]{CHexConver.intToByte(asrRequestID)}, 0, someByte, 0, asrRequestIDByte.length);
        asrRequestIDByte = new byte[]{CHexConver.intToByte(asrRequestStatus)};
        System.arraycopy(asrRequestIDByte, 0, someByte, 1, asrRequestIDByte.length);
        asrRequestIDByte = new byte[]{CHexConver.intToByte(isAsrPartial)};
        System.arraycopy(asrRequestIDByte, 0, someByte, 2, asrRequestIDByte.length);

        // A null or empty result yields only the header. Otherwise the length is 3 plus the result
        // length, so ID 7, status 2, partial 0 and a 4-byte result give 7, 2, 0 followed by the 4
        // bytes.
        if ((asrResult != null) && (asrResult.length > 0)) {

            byte[] paramData = new byte[asrResult.length+someByte.length];
            System.arraycopy(someByte, 0, paramData, 0, someByte.length);
            System.arraycopy(asrResult, 0, paramData, someByte.length, asrResult.length);
            return paramData;

        } else {

            byte[] paramData = new byte[someByte.length];
            System.arraycopy(someByte, 0, paramData, 0, someByte.length);
            return paramData;

        }
    }
}
