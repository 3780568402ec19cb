/*
 * Builds the payload that carries an authentication pair result, choosing the layout by the base
 * class's isNeedResponseParams flag. The constructor sets the outgoing version and pair result;
 * versionResponse is set by its setter for the reply.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class AuthSendCalcResultParam extends BaseParam {

    private int version;
    private int pairResult;
    private int versionResponse;

    public AuthSendCalcResultParam(int version, int pairResult) {
        this.version    = version;
        this.pairResult = pairResult;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPairResult() {
        return pairResult;
    }

    public void setPairResult(int pairResult) {
        this.pairResult = pairResult;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    @Override
    public byte[] getParamData() {

        // Response mode sends just the versionResponse byte, so the payload here is always one
        // byte long.
        if(isNeedResponseParams()) {

            byte[] bytesVersionResponse = {(byte) versionResponse};
            byte[] paramData = new byte[bytesVersionResponse.length];
            System.arraycopy(bytesVersionResponse,  0, paramData, 0, bytesVersionResponse.length);
            return paramData;

        } else {
            // Request mode sends version then pairResult, each cast to a byte that keeps only its
            // low eight bits, so version 1 and result 0 give {1, 0}.
            byte[] bytesVersion = {(byte) version};
            byte[] pairByte = {(byte)pairResult};
            byte[] paramData = new byte[bytesVersion.length + pairByte.length];
            System.arraycopy(bytesVersion, 0, paramData, 0, bytesVersion.length);
            System.arraycopy(pairByte, 0, paramData, bytesVersion.length, pairByte.length);
            return paramData;
        }

    }
}
