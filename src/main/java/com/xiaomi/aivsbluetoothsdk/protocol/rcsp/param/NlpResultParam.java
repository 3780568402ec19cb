/*
 * Serializes an NLP result: a two-byte header holding the request ID and status, then the result
 * string encoded as UTF-8. All three values come from setters. The string is converted only when
 * getParamData runs, so a later setNlpResult call changes the next payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.nio.charset.StandardCharsets;

public class NlpResultParam extends BaseParam{
    ////////////////主设备发送给从设备////////////////////////////

    private int nlpRequestID;
    private int nlpRequestStatus;
    private String nlpResult;

    public int getNlpRequestID() {
        return nlpRequestID;
    }

    public int getNlpRequestStatus() {
        return nlpRequestStatus;
    }

    public String getNlpResult() {
        return nlpResult;
    }

    public byte[] getParamData(){
        byte[] paramData;
        byte[] nlpRequestIDL={CHexConver.intToByte(nlpRequestID)};
        byte[] nlpRequestStatusL={CHexConver.intToByte(nlpRequestStatus)};
        // Index 0 holds the request ID and index 1 the status, each one byte from
        // CHexConver.intToByte.
        byte[] nlpRequestIDNSL=new byte[2];
        System.arraycopy(nlpRequestIDL,0,nlpRequestIDNSL,0,1);
        System.arraycopy(nlpRequestStatusL,0,nlpRequestIDNSL,1,1);
        // A null or empty string yields only the header. Otherwise the array is sized from the
        // UTF-8 byte count, not the character count, because non-ASCII characters take several
        // bytes. For example, "hi" gives four bytes in total, and the single two-byte character
        // "é" also gives four.
        if(!TextUtils.isEmpty(nlpResult) && nlpResult.length()>0){
            byte[] nlpResultBytes=nlpResult.getBytes(StandardCharsets.UTF_8);
            paramData=new byte[nlpResultBytes.length+nlpRequestIDNSL.length];
            System.arraycopy(nlpRequestIDNSL,0,paramData,0,nlpRequestIDNSL.length);
            System.arraycopy(nlpResultBytes,0,paramData,nlpRequestIDNSL.length,nlpResultBytes.length);
        }else {
            paramData=new byte[nlpRequestIDNSL.length];
            System.arraycopy(nlpRequestIDNSL,0,paramData,0,nlpRequestIDNSL.length);

        }
        return  paramData;
    }

    public void setNlpRequestID(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public void setNlpRequestStatus(int nlpRequestStatus) {
        this.nlpRequestStatus = nlpRequestStatus;
    }

    public void setNlpResult(String nlpResult) {
        this.nlpResult = nlpResult;
    }
}
