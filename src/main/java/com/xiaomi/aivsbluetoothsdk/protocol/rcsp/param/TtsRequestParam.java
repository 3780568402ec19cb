/*
 * Builds a TTS request payload: a five-byte header holding the request ID, the output way, the
 * compress way and a two-byte package size, followed by the text bytes when there are any. The
 * setters fill the fields, and getParamData assembles the bytes fresh on each call.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * TTS请求(TtsRequest)
 */
public class TtsRequestParam extends BaseParam {

    private int ttsRequestID;
    private int outputWay;
    private int compressWay;
    private int ttsPackageSize;
    private byte[] ttsText;

    public int getCompressWay() {
        return compressWay;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public int getTtsPackageSize() {
        return ttsPackageSize;
    }

    public int getTtsRequestID() {
        return ttsRequestID;
    }


    public void setTtsRequestID(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay;
    }

    public void setCompressWay(int compressWay) {
        this.compressWay = compressWay;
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
        // Header layout: offset 0 holds the request ID, 1 the output way, 2 the compress way, and
        // 3 to 4 the package size.
        byte[] temp = new byte[5];
        byte[] data1 = new byte[]{CHexConver.intToByte(ttsRequestID)};
        byte[] data2 = new byte[]{CHexConver.intToByte(outputWay)};
        byte[] data3 = new byte[]{CHexConver.intToByte(compressWay)};
        byte[] ttsPackageSizebyte = CHexConver.int2byte2(ttsPackageSize);


        System.arraycopy(data1, 0, temp, 0, 1);
        System.arraycopy(data2, 0, temp, 1, 1);
        System.arraycopy(data3, 0, temp, 2, 1);
        System.arraycopy(ttsPackageSizebyte, 0, temp, 3, 2);

        // With null or empty text the payload is the header alone; with 4 text bytes it would be 9
        // bytes long.
        if (this.ttsText == null || this.ttsText.length <= 0) {
            byte[] data = new byte[5];

            System.arraycopy(temp, 0, data, 0, 5);
            return data;
        }

        // The text starts at offset 5, right after the header.
        byte[] data = new byte[5 + ttsText.length];

        System.arraycopy(temp, 0, data, 0, 5);
        System.arraycopy(ttsText, 0, data, 5, ttsText.length);

        return data;
    }
}
