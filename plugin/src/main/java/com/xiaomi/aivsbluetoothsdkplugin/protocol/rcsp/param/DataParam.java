/*
 * Wraps an arbitrary byte array as a payload. getParamData returns a fresh copy, so edits to the
 * returned array leave the stored one alone; it returns null when the constructor was given null.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class DataParam extends BaseParam {
    private byte[] data;

    public DataParam(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] getParamData() {

        byte[] paramData = null;
        if(data != null) {
            paramData = new byte[data.length];
            System.arraycopy(data, 0, paramData, 0, data.length);
        }

        return paramData;
    }
}
