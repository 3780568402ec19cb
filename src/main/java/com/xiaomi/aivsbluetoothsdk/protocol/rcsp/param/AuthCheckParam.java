/*
 * Builds the authentication-check payload in one of two layouts, chosen by BaseParam's
 * isNeedResponseParams(). The request layout is a version byte followed by the N-byte random
 * factor given to the constructor. The response layout is a version-response byte followed by the
 * M-byte result, and both of those are set through setters.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class AuthCheckParam extends BaseParam{

    //主设备发送给从设备////////////////
    //认证信息版本号
    private int version;
    // N个字节的随机因子
    private byte[] randomFactor;

    //从设备应答给主设备
    private int versionResponse;
    // M个字节
    private byte[] result;

    /**
     * Only the request fields are set here; versionResponse stays 0 and result stays null until
     * their setters run.
     */
    public AuthCheckParam(int version, byte[] randomFactor) {
        this.version = version;
        this.randomFactor = randomFactor;
    }

    public byte[] getParamData() {
        // In response mode, result must be set first: its length sizes the array, and a null
        // result throws NullPointerException. In request mode the same holds for randomFactor.
        // Versions keep only their low byte, so version 0x0102 is sent as 0x02.
        if(isNeedResponseParams()){
            byte[] versionRespData={(byte) 0x00};
            versionRespData[0]= (byte) versionResponse;
            //Version(+1)、resullt(M)
            byte[] paramData=new byte[versionRespData.length+result.length];
            System.arraycopy(versionRespData,0,paramData,0,versionRespData.length);
            System.arraycopy(result,0,paramData,versionRespData.length,result.length);
            return paramData;
        }else {
            byte[] versionRespData={(byte) 0x00};
            versionRespData[0]= (byte) version;
            //Version(+1)、自定参数Random factor(N)
            byte[] paramData=new byte[versionRespData.length+randomFactor.length];
            System.arraycopy(versionRespData,0,paramData,0,versionRespData.length);
            System.arraycopy(randomFactor,0,paramData,versionRespData.length,randomFactor.length);
            return paramData;
        }
    }

    public byte[] getRandomFactor() {
        return randomFactor;
    }

    public byte[] getResult() {
        return result;
    }

    public int getVersion() {
        return version;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setRandomFactor(byte[] randomFactor) {
        this.randomFactor = randomFactor;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }
}
