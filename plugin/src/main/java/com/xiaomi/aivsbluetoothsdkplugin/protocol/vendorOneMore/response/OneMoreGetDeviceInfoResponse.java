/*
 * Holds the auto-play value decoded from a device-info reply. It is -1 when the type 0 entry is
 * malformed and stays 0 when no such entry arrives.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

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
