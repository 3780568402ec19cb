/*
 * Base reply type that adds a parsed rcsp opcode to the raw data kept by BaseResponse;
 * parseResponse is an empty hook that subclasses fill in to read their own fields.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

import java.util.Arrays;

/**
 * @description：rcsp 返回基类
 */

public class CommonResponse extends BaseResponse {
    /**
     * 解析出来的 rcsp opcode
     */
    private int xmOpCode;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "rawData=" + Arrays.toString(getRawData()) +
                "xmOpCode=" + xmOpCode +
                '}';
    }

    /**
     * 供外部继承补充参数
     */
    public void parseResponse(byte[] data) {

    }
}
