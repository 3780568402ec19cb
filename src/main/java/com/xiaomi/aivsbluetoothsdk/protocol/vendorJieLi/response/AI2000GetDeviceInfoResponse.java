/*
 * Holds the FM frequency from a device-info reply, on top of the common vendor response fields.
 * toString shows only that frequency.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * 返回信息：获取device信息
 */
public class AI2000GetDeviceInfoResponse extends VendorCommonResponse {
    private int freq;

    public int getFMFreq() {
        return freq;
    }

    public void setFMFreq(int freq) {
        this.freq = freq;
    }

    @Override
    public String toString() {
        return "AI2000GetDeviceInfoResponse{" +
                "freq='" + freq + '\'' +
                '}';
    }
}
