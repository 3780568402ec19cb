/*
 * Holds the device's reply to the second authentication step, which carries only a key version.
 * The version is set directly or taken from the first payload byte by parseResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 发送认证第二阶段随机数和第一阶段的加密结果的应答
 */
public class AuthSendCalcResultResponse extends CommonResponse {

    private int versionResponse;//秘钥版本

    public AuthSendCalcResultResponse() {
        // Empty Constructor
    }

    public AuthSendCalcResultResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    @Override
    public void parseResponse(byte[] rawData) {
        // Reads only byte 0 and ignores any later bytes. An empty array throws, and bytes above
        // 0x7F widen to negative ints.
        versionResponse = rawData[0];
    }
}
