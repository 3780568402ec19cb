/*
 * Builds the payload that passes recognised text on for semantic processing. It holds one
 * request-ID byte from CHexConver.intToByte followed by the text bytes exactly as given. The
 * request ID and text are set through setters before getParamData is called.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 将语音识别结果交给语音助手处理
 */

public class NlpRequestParam extends BaseParam {

    private int    nlpRequestID;            // 语音识别的整型请求ID
    private byte[] nlpText;                 // 需要语义分析的文本码流

    public int getNlpRequestID() {
        return nlpRequestID;
    }

    public void setNlpRequestID(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public byte[] getNlpText() {
        return nlpText;
    }

    public void setNlpText(byte[] nlpText) {
        this.nlpText = nlpText;
    }

    @Override
    public byte[] getParamData() {

        byte[] someByte         = new byte[1];
        byte[] nlpRequestIDByte = {CHexConver.intToByte(nlpRequestID)};

        System.arraycopy(nlpRequestIDByte, 0, someByte, 0, nlpRequestIDByte.length);

        // Null or empty text yields only the ID byte. Otherwise ID 3 with 5 text bytes gives a
        // 6-byte payload, with the ID at index 0.
        if ((nlpText != null) && (nlpText.length > 0)) {

            byte[] paramData = new byte[nlpText.length + someByte.length];
            System.arraycopy(someByte,   0, paramData, 0, someByte.length);
            System.arraycopy(nlpText, 0, paramData, someByte.length, nlpText.length);

            return paramData;

        } else {

            byte[] paramData = new byte[someByte.length];
            System.arraycopy(someByte, 0, paramData, 0, someByte.length);

            return paramData;
        }
    }
}
