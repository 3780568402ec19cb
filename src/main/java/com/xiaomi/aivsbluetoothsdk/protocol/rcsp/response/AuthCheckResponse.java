/*
 * Parses an authentication check reply into a version value and a 16-byte result.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 设备认证(AuthCheck)
 */
public class AuthCheckResponse extends CommonResponse {

    private int versionResponse;
    private byte[] result;

    public int getVersionResponse() {
        return versionResponse;
    }

    public byte[] getResult() {
        return result;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public AuthCheckResponse(int versionResponse, byte[] result) {
        this.versionResponse = versionResponse;
        this.result = result;
    }

    public AuthCheckResponse() {
    }

    @Override
    public void parseResponse(byte[] data) {
        // Needs at least 17 bytes: byte 0 is the version and bytes 1 to 16 the result, and shorter
        // input makes arraycopy throw. The byte is sign-extended, so 0xFF gives -1.
        this.versionResponse = data[0];
        // An existing result array is reused and must hold at least 16 bytes.
        if (result == null) {
            result = new byte[16];
        }
        System.arraycopy(data, 1, result, 0, 16);
    }
}
