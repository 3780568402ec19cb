/*
 * Holds the version value from a reply to sending an authentication calculation result, read from
 * the first payload byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 设备认证(AuthSendCalcResult)
 */
public class AuthSendCalcResultResponse extends CommonResponse {

    private int versionResponse;

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    public AuthSendCalcResultResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    public AuthSendCalcResultResponse() {
    }

    @Override
    public void parseResponse(byte[] data) {
        // Only byte 0 is read; it is sign-extended, so 0x80 becomes -128, and an empty array
        // throws.
        this.versionResponse = data[0];
    }
}
