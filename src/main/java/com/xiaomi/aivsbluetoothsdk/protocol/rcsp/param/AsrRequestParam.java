/*
 * Holds the two flags of a speech-recognition request and packs them into a two-byte payload,
 * request ID first and partial-result flag second. Call the setters before getParamData, or both
 * bytes stay zero.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class AsrRequestParam extends BaseParam{
    /////////////////从设备发送给主设备//////////////////////////

    //语音识别唤醒词处理标识
    private int asrRequestID;
    //是否需要语音识别转写中间结果标识
    private int isNeedAsrPartial;

    public int getAsrRequestID() {
        return asrRequestID;
    }

    public int getIsNeedAsrPartial() {
        return isNeedAsrPartial;
    }

    /**
     * Each field becomes one byte from CHexConver.intToByte, so the payload is always two bytes
     * long. For example, asrRequestID 3 and isNeedAsrPartial 1 give {3, 1}, with the ID at index
     * 0.
     */
    public byte[] getParamData(){
        byte[] paramData =new byte[2];
        byte[] asrRequestIDL={CHexConver.intToByte(asrRequestID)};
        byte[] isNeedAsrPartialL={CHexConver.intToByte(isNeedAsrPartial)};
        System.arraycopy(asrRequestIDL,0,paramData,0,1);
        System.arraycopy(isNeedAsrPartialL,0,paramData,1,1);
        return paramData;
    }

    public void setAsrRequestID(int asrRequestID) {
        this.asrRequestID = asrRequestID;
    }

    public void setIsNeedAsrPartial(int isNeedAsrPartial) {
        this.isNeedAsrPartial = isNeedAsrPartial;
    }
}
