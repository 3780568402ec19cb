/*
 * Builds the payload for one authentication check step in either direction, chosen by the base
 * class's isNeedResponseParams flag. The constructor fills the outgoing version and random factor,
 * while the response version and result are filled through setters. getParamData lays out one
 * version byte followed by the matching byte array.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class AuthCheckParam extends BaseParam {
    private int     version;
    private byte[]  randomFactor;
    private int     versionResponse;
    private byte[]  result;

    public AuthCheckParam(int version, byte[] randomFactor) {
        this.version        = version;
        this.randomFactor   = randomFactor;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getRandomFactor() {
        return randomFactor;
    }

    public void setRandomFactor(byte[] randomFactor) {
        this.randomFactor = randomFactor;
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
    public byte[] getParamData() {

        // In response mode the payload is one versionResponse byte followed by result. result must
        // be non-null here, because its length sizes the buffer.
        if(isNeedResponseParams()) {

            byte[] bytesVersionResponse = {(byte) versionResponse};
            byte[] paramData = new byte[bytesVersionResponse.length + result.length];
            System.arraycopy(bytesVersionResponse,  0, paramData, 0, bytesVersionResponse.length);
            System.arraycopy(result, 0, paramData, bytesVersionResponse.length, result.length);
            return paramData;

        } else {
            // In request mode the payload is one version byte followed by the random factor, so a
            // 16-byte factor gives a 17-byte payload. The (byte) cast keeps only the low eight
            // bits of version.
            byte[] bytesVersion = {(byte) version};
            byte[] paramData = new byte[bytesVersion.length + randomFactor.length];
            System.arraycopy(bytesVersion,  0, paramData, 0, bytesVersion.length);
            System.arraycopy(randomFactor, 0, paramData, bytesVersion.length, randomFactor.length);
            return paramData;
        }
    }
}
