/*
 * Builds a TTS request payload: a 5-byte header of request ID, output way and compress way (one
 * byte each) plus a 2-byte package size, followed by the optional text bytes. Fields are set
 * through setters before getParamData is called.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class TtsRequestParam extends BaseParam {
    private int ttsRequestID; //1字节
    private int outputWay;    //1字节
    private int compressWay;  //1字节
    private int ttsPackageSize;   //2字节
    private byte[] ttsText; //不定长度,可为空

    public int getTtsRequestID() {
        return ttsRequestID;
    }

    public void setTtsRequestID(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay;
    }

    public int getCompressWay() {
        return compressWay;
    }

    public void setCompressWay(int compressWay) {
        this.compressWay = compressWay;
    }

    public int getTtsPackageSize() {
        return ttsPackageSize;
    }

    public void setTtsPackageSize(int ttsPackageSize) {
        this.ttsPackageSize = ttsPackageSize;
    }

    public byte[] getTtsText() {
        return ttsText;
    }

    public void setTtsText(byte[] ttsText) {
        this.ttsText = ttsText;
    }

    @Override
    public byte[] getParamData() {
        // The header size 5 is hard-coded here and again in both copies below; adding a header
        // field means changing all three.
        byte[] ttsRequest = new byte[5];
        int ptr=0;
        byte[] requestIDBytes = {CHexConver.intToByte(ttsRequestID)};
        System.arraycopy(requestIDBytes, 0, ttsRequest, ptr, requestIDBytes.length);
        ptr += requestIDBytes.length;

        byte[] outputWayBytes = {CHexConver.intToByte(outputWay)};
        System.arraycopy(outputWayBytes, 0, ttsRequest, ptr, outputWayBytes.length);
        ptr += outputWayBytes.length;

        byte[] compressWayBytes = {CHexConver.intToByte(compressWay)};
        System.arraycopy(compressWayBytes, 0, ttsRequest, ptr, compressWayBytes.length);
        ptr += compressWayBytes.length;

        // Written at offset 3 without advancing ptr; int2byte2 must yield at most 2 bytes or
        // System.arraycopy overruns the 5-byte header.
        byte[] ttsPackageSizeBytes = CHexConver.int2byte2(ttsPackageSize);
        System.arraycopy(ttsPackageSizeBytes, 0, ttsRequest, ptr, ttsPackageSizeBytes.length);

        // Null or empty text yields exactly the 5 header bytes; for example, 3 text bytes give an
        // 8-byte payload with the text at offsets 5 to 7.
        if (ttsText == null || ttsText.length <= 0) {
            byte[] paramData = new byte[5];
            System.arraycopy(ttsRequest, 0, paramData, 0, 5);
            return paramData;
        } else {
            byte[] paramData = new byte[5+ttsText.length];
            System.arraycopy(ttsRequest,0, paramData,0,5);
            System.arraycopy(ttsText,0,paramData,5,ttsText.length);
            return paramData;
        }
    }
}
