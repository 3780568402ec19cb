/*
 * Adds a protocol sub op code to the base response and prints it alongside the raw bytes inherited
 * from BaseResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import java.util.Arrays;

public class CommonResponse extends BaseResponse {
    /**
     * 协议的子命令码
     */
    private int xmOpCode;

    public int getXmOpCode() {
        return this.xmOpCode;
    }

    /**
     * Does nothing here, so the raw bytes stay unparsed.
     */
    public void parseResponse(byte[] byteData) {
    }

    public void setXmOpCode(int paramInt) {
        this.xmOpCode = paramInt;
    }

    public String toString() {
        return "CommonResponse{rawData=" + Arrays.toString(this.getRawData()) + "xmOpCode=" + this.xmOpCode + '}';
    }
}
