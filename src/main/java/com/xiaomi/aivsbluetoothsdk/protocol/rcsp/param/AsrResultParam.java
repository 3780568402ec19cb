/*
 * Carries a speech-recognition result made of a request ID, a status, a partial flag and optional
 * result bytes, all set through setters and serialized by getParamData. The payload is a
 * three-byte header holding the three int fields, each cut to one byte, followed by the raw result
 * bytes when there are any. The setter stores the result array by reference and does not copy it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * ===================rcsp================
 * speech 结果
 * ==========================================
 */
public class AsrResultParam extends BaseParam{
    ////////////////主设备发送给从设备////////////////////////////

    //语音识别请求ID
    private int asrRequestID;
    //语音识别请求状态
    private int asrRequestStatus;
    //语音识别结果
    private byte[] asrResult;
    //是否是语音识别转写的中间结果
    private int isAsrPartial;

    public AsrResultParam(){
    }

    public int getAsrRequestID() {
        return asrRequestID;
    }

    public int getAsrRequestStatus() {
        return asrRequestStatus;
    }

    public byte[] getAsrResult() {
        return asrResult;
    }

    public int getIsAsrPartial() {
        return isAsrPartial;
    }

    public byte[] getParamData(){
        byte[] paramData;
        byte[] asrRequestIDL={CHexConver.intToByte(asrRequestID)};
        byte[] asrRequestStatusL={CHexConver.intToByte(asrRequestStatus)};
        byte[] isAsrPartialL={CHexConver.intToByte(isAsrPartial)};
        // The header order is fixed: index 0 is the request ID, 1 the status and 2 the partial
        // flag. A result, when present, always starts at index 3.
        byte[] asrRequestIDNSL=new byte[3];
        System.arraycopy(asrRequestIDL,0,asrRequestIDNSL,0,1);
        System.arraycopy(asrRequestStatusL,0,asrRequestIDNSL,1,1);
        System.arraycopy(isAsrPartialL,0,asrRequestIDNSL,2,1);
        // A null or empty result yields only the three header bytes; otherwise the result is
        // appended. For example, a four-byte result with ID 5, status 0 and partial 1 gives a
        // seven-byte array {5, 0, 1, r0, r1, r2, r3}.
        if(asrResult !=null && asrResult.length>0){
            paramData=new byte[asrResult.length+asrRequestIDNSL.length];
            System.arraycopy(asrRequestIDNSL,0,paramData,0,asrRequestIDNSL.length);
            System.arraycopy(asrResult,0,paramData,asrRequestIDNSL.length,asrResult.length);
        }else {
            paramData=new byte[asrRequestIDNSL.length];
            System.arraycopy(asrRequestIDNSL,0,paramData,0,asrRequestIDNSL.length);

        }
        return  paramData;
    }

    public void setAsrRequestID(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }

    public void setAsrRequestStatus(int asrRequestStatus) {
        this.asrRequestStatus = asrRequestStatus;
    }

    public void setAsrResult(byte[] asrResult) {
        this.asrResult = asrResult;
    }

    public void setIsAsrPartial(int isAsrPartial) {
        this.isAsrPartial = isAsrPartial;
    }
}
