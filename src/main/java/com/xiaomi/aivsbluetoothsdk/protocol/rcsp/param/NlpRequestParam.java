/*
 * Packs an NLP request into a payload made of a one-byte request ID followed by optional text
 * bytes. Both values are set through setters on an instance built with the no-argument
 * constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class NlpRequestParam extends BaseParam{

    ////////////////Slave发送命令//////////////////////////////

    //请求ID
    private int nlpRequestID;

    //可选的文本数据
    private byte[] nlpText;

    public NlpRequestParam(){
    }

    public int getNlpRequestID() {
        return nlpRequestID;
    }

    public byte[] getNlpText() {
        return nlpText;
    }

    /**
     * The ID is cut to one byte by CHexConver.intToByte and passes through a one-byte buffer, so
     * it always lands at index 0.
     */
    public byte[] getParamData(){
        byte[] paramData;
        byte[] nlpRequestIDL={CHexConver.intToByte(nlpRequestID)};
        byte[] nlpRequestIDNSL=new byte[1];
        System.arraycopy(nlpRequestIDL,0,nlpRequestIDNSL,0,1);

        // Null or empty text gives a one-byte payload; otherwise the text follows the ID. For
        // example, ID 7 with three text bytes gives four bytes {7, t0, t1, t2}. The text is taken
        // as raw bytes, with no encoding applied here.
        if(nlpText !=null && nlpText.length>0){
            paramData=new byte[nlpText.length+nlpRequestIDNSL.length];
            System.arraycopy(nlpRequestIDNSL,0,paramData,0,nlpRequestIDNSL.length);
            System.arraycopy(nlpText,0,paramData,nlpRequestIDNSL.length,nlpText.length);
        }else {
            paramData=new byte[nlpRequestIDNSL.length];
            System.arraycopy(nlpRequestIDNSL,0,paramData,0,nlpRequestIDNSL.length);

        }
        return  paramData;
    }

    public void setNlpRequestID(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID;
    }

    public void setNlpText(byte[] nlpText) {
        this.nlpText = nlpText;
    }
}
