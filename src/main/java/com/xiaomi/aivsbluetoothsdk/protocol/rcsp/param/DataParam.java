/*
 * Wraps an arbitrary byte array given at construction and returns its content unchanged as a
 * pass-through payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * 数据透传
 */
public class DataParam extends BaseParam {
    private byte[] data;

    public DataParam(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns a fresh copy on each call, so changing the result leaves the held array untouched.
     * It returns null when the constructor got null, and an empty copy for an empty array.
     */
    public byte[] getParamData() {
        byte[] firmwareUpdatePath = null;
        if(data != null) {
            firmwareUpdatePath = new byte[data.length];
            System.arraycopy(data,0,firmwareUpdatePath,0,data.length);
        }
        return firmwareUpdatePath;
    }
}
