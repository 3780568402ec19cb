/*
 * Holds the device's reply to the first authentication step: a key version and a 16-byte encrypted
 * result. The fields can come from the constructor or setters, or be filled by parseResponse from
 * the raw payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 发送认证第一阶段随机数的应答
 */
public class AuthCheckResponse extends CommonResponse {

    private int versionResponse;//秘钥版本
    private byte[] result;//第一阶段随机数的加密结果

    public AuthCheckResponse() {
        // Empty Constructor
    }

    public AuthCheckResponse(int versionResponse, byte[] result) {
        this.versionResponse = versionResponse;
        this.result = result;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    @Override
    public void parseResponse(byte[] rawData) {
        // The first payload byte is the key version. It is a signed Java byte widened to int, so
        // values above 0x7F come out negative, for example 0x80 gives -128.
        versionResponse = rawData[0];
        // An existing result array is reused and overwritten in place, so an array passed to the
        // constructor or setter sees the parsed bytes; a shorter one makes arraycopy throw.
        if (result == null) {
            result = new byte[16];
        }
        // Copies payload bytes 1 to 16, so rawData must hold at least 17 bytes or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(rawData, 1, result, 0, 16);
    }
}
