/*
 * The array is stored and returned as is, without copying, and is null until it is set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

/**
 * Base of every response: keeps the raw parameter bytes the device sent back.
 */
public class BaseResponse {
    private byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
