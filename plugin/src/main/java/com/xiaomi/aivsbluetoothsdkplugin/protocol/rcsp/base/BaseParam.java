/*
 * Holds the outgoing data of one rcsp command: its opcode, raw parameter bytes and a flag asking
 * for a response with parameters. Subclasses can build the bytes themselves by overriding
 * getParamData, and ResponseWithOutParams and parseParam are hooks for reply handling.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

import java.util.Arrays;

/**
 * @description：参数 实体基类
 */

public class BaseParam {
    // rcsp opcode
    private int xmOpCode;
    /**
     * 参数数据内容byte数组
     */
    private byte[] paramData;

    /**
     * 标记是否需要 response 带参数，默认false,需要带参数的，请指定为true.
     */
    protected boolean isNeedResponseParams = false;


    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public byte[] getParamData() {
        // Returns a fresh copy of the stored array; null stays null and an empty array gives a new
        // empty array.
        byte[] temp = null;
        if (paramData != null) {
            temp = new byte[paramData.length];
            System.arraycopy(paramData, 0, temp, 0, paramData.length);
        }
        return temp;
    }

    public void setParamData(byte[] paramData) {
        // Stores the caller's array itself without copying, so later edits by the caller show up
        // in getParamData.
        this.paramData = paramData;
    }

    public boolean isNeedResponseParams() {
        return isNeedResponseParams;
    }

    public void setNeedResponseParams(boolean needResponseParams) {
        isNeedResponseParams = needResponseParams;
    }

    @Override
    public String toString() {
        return "BaseParam{" +
                "xmOpCode=" + xmOpCode +
                ", paramData=" + Arrays.toString(paramData) +
                '}';
    }

    /**
     * 用于 response不带参数的情况（rcsp层没有参数,但是代码层参数对象要携带业务参数的情况）
     */

    public boolean ResponseWithOutParams() {
        // Base default is false.
        return false;
    }

    /**
     * 在这里来处理从返回的data中解析数据
     */
    public void parseParam(byte[] data) {
    }
}
