/*
 * Builds the two-byte payload a phone sends to ask for speech recognition. The first byte is the
 * request ID and the second says whether partial results are wanted, each turned into one byte by
 * CHexConver.intToByte. Both fields are set through the setters before getParamData is called.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * <p>
 * 手机要求语音助手开启语音识别
 */
public class AsrRequestParam extends BaseParam {

    private int asrRequestID;               // 语音识别的整型请求ID
    private int isNeedAsrPartial;           // 是否要求中间分段识别结果

    public int getAsrRequestID() {
        return asrRequestID;
    }

    public void setAsrRequestID(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }

    public int getIsNeedAsrPartial() {
        return isNeedAsrPartial;
    }

    public void setIsNeedAsrPartial(int isNeedAsrPartial) {
        this.isNeedAsrPartial = isNeedAsrPartial;
    }

    public AsrRequestParam() {
    }

    @Override
    public byte[] getParamData() {
        // Byte 0 holds the request ID and byte 1 the partial-result flag, so ID 5 with flag 1
        // gives the payload {5, 1}.
        byte[] paramData = new byte[2];
        byte[] asrRequestIDByte = {CHexConver.intToByte(asrRequestID)};
        System.arraycopy(asrRequestIDByte, 0, paramData, 0, 1);
        byte[] isNeedAsrPartialByte = {CHexConver.intToByte(isNeedAsrPartial)};
        System.arraycopy(isNeedAsrPartialByte, 0, paramData, 1, 1);
        return paramData;
    }
}
