/*
 * Serializes the authentication pairing outcome in one of two fixed-size layouts, selected by
 * isNeedResponseParams(). As a request it sends two bytes, the version and then the pair result,
 * both taken from the constructor. As a response it sends only the single versionResponse byte,
 * which stays 0 until setVersionResponse runs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * ===================rcsp================
 * 发送认证计算结果
 * ==========================================
 */
public class AuthSendCalcResultParam extends BaseParam{
    //主设备发送给从设备/////////////////////
    //认证信息版本号
    private int version;
    // 配对结果
    private int pairResult;

    //从设备应答给主设备
    private int versionResponse;


    public AuthSendCalcResultParam(int version, int pairResult) {
        this.version = version;
        this.pairResult = pairResult;
    }

    public int getPairResult() {
        return pairResult;
    }

    public byte[] getParamData() {
        // Each int is cast to a byte, so only its low eight bits survive. For example, version 1
        // and pairResult 0 produce {1, 0}, while a response with versionResponse 1 produces {1}.
        // Neither branch depends on an array, so neither can be empty or fail on null.
        if(isNeedResponseParams()){
            byte[] versionRespData={(byte) 0x00};
            versionRespData[0]=(byte) versionResponse;
            //Version(+1)
            byte[] paramData=new byte[versionRespData.length];
            System.arraycopy(versionRespData,0,paramData,0,versionRespData.length);
            return paramData;
        }else {
            byte[] versionRespData={(byte) 0x00};
            versionRespData[0]=(byte) version;
            //Version(+1)
            byte[] pairResultRespData={(byte) 0x00};
            pairResultRespData[0]=(byte) pairResult;

            byte[] paramData=new byte[versionRespData.length+pairResultRespData.length];
            System.arraycopy(versionRespData,0,paramData,0,versionRespData.length);
            System.arraycopy(pairResultRespData,0,paramData,versionRespData.length,pairResultRespData.length);
            return paramData;
        }
    }

    public int getVersion() {
        return version;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    public void setPairResult(int pairResult) {
        this.pairResult = pairResult;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }
}
