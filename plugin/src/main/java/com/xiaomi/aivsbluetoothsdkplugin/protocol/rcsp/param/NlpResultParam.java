/*
 * Serialises a semantic-analysis result as two header bytes followed by the result string encoded
 * as UTF-8. The header bytes are the request ID and the status, each from CHexConver.intToByte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.nio.charset.StandardCharsets;

/**
 * 自然语言分析结果
 */
public class NlpResultParam extends BaseParam {

    private int    nlpRequestID;            // 语义分析请求ID
    private int    nlpRequestStatus;        // 语义分析返回状态
    private String nlpResult;               // 语义分析结果

    public int getNlpRequestID() {
        return nlpRequestID;
    }

    public void setNlpRequestID(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public int getNlpRequestStatus() {
        return nlpRequestStatus;
    }

    public void setNlpRequestStatus(int nlpRequestStatus) {
        this.nlpRequestStatus = nlpRequestStatus;
    }

    public String getNlpResult() {
        return nlpResult;
    }

    public void setNlpResult(String nlpResult) {
        this.nlpResult = nlpResult;
    }

    @Override
    public byte[] getParamData() {

        // asrRequestIDByte is a one-byte scratch array; its length decides how many bytes each
        // header copy moves.
        byte[] asrRequestIDByte = new byte[1];
        byte[] someByte = new byte[2];

        System.arraycopy(new byte[]{CHexConver.intToByte(nlpRequestID)}, 0, someByte, 0, asrRequestIDByte.length);
        asrRequestIDByte = new byte[]{CHexConver.intToByte(nlpRequestStatus)};
        System.arraycopy(asrRequestIDByte, 0, someByte, 1, asrRequestIDByte.length);

        // TextUtils.isEmpty already covers both null and empty strings. The body length is the
        // UTF-8 byte count, not the character count, so a result of two common Chinese characters
        // adds six bytes after the two header bytes.
        if ((!TextUtils.isEmpty(nlpResult)) && (nlpResult.length() > 0)) {

            byte[] nlpResultBytes = nlpResult.getBytes(StandardCharsets.UTF_8);
            byte[] paramData = new byte[nlpResultBytes.length + someByte.length];
            System.arraycopy(someByte, 0, paramData, 0, someByte.length);
            System.arraycopy(nlpResultBytes, 0, paramData, someByte.length, nlpResultBytes.length);
            return paramData;

        } else {

            byte[] paramData = new byte[someByte.length];
            System.arraycopy(someByte, 0, paramData, 0, someByte.length);
            return paramData;

        }
    }
}
