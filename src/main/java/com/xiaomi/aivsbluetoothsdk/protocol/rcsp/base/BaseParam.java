/*
 * Carries the parameter bytes and sub op code sent with a command, plus a flag for whether the
 * reply should carry parameters. Callers store the bytes with setParamData and read them back
 * through getParamData, which hands out a copy.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import java.util.Arrays;

public class BaseParam {
    /**
     * 是否需要返回数据参数
     */
    protected boolean isNeedResponseParams = false;

    /**
     * 附带过去的参数数据
     */
    private byte[] paramData;
    /**
     * 协议的子命令码
     */
    private int xmOpCode;

    public BaseParam() {
    }

    public boolean ResponseWithOutParams() {
        return false;
    }

    /**
     * Returns a fresh copy, so callers cannot change the stored bytes; a null array gives null,
     * and an empty one gives a new empty array.
     */
    public byte[] getParamData() {
        byte[] newData = null;
        if (this.paramData != null) {
            newData = new byte[this.paramData.length];
            System.arraycopy(this.paramData, 0, newData, 0, this.paramData.length);
        }

        return newData;
    }

    public int getXmOpCode() {
        return this.xmOpCode;
    }

    public boolean isNeedResponseParams() {
        return this.isNeedResponseParams;
    }

    public void parseParam(byte[] paramData) {
    }

    public void setNeedResponseParams(boolean isNeedResponseParams) {
        this.isNeedResponseParams = isNeedResponseParams;
    }

    public void setParamData(byte[] newData) {
        this.paramData = newData;
    }

    public void setXmOpCode(int paramInt) {
        this.xmOpCode = paramInt;
    }

    public String toString() {
        return "BaseParam{xmOpCode=" + this.xmOpCode + ", paramData=" + Arrays.toString(this.paramData) + '}';
    }
}
