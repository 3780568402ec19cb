/*
 * Holds an auto-play value for a vendor response; it only keeps the int set through setbAutoPlay
 * and shows it in toString, with no parsing of its own.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class OneMoreGetDeviceInfoResponse extends VendorCommonResponse {
    private int bAutoPlay;

    public int getbAutoPlay() {
        return bAutoPlay;
    }

    public void setbAutoPlay(int bAutoPlay) {
        this.bAutoPlay = bAutoPlay;
    }

    @Override
    public String toString() {
        return "OneMoreGetDeviceInfoResponse{" +
                "bAutoPlay=" + bAutoPlay +
                '}';
    }
}
