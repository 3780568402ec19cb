/*
 * Holds one integer, read and written through getFMFreq and setFMFreq, on top of the fields
 * inherited from VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

public class AI2000GetDeviceInfoResponse extends VendorCommonResponse {
    private int freq;

    /**
     * get FM frequency
     *
     * @return
     */
    public int getFMFreq() {
        return freq;
    }

    /**
     * set FM frequency
     *
     * @param bReport
     */
    public void setFMFreq(int bReport) {
        this.freq = bReport;
    }

    @Override
    public String toString() {
        // The printed text shows only this integer, wrapped in single quotes even though it is
        // numeric; inherited fields are not included.
        return "AI2000GetDeviceInfoResponse{" +
                "freq='" + freq + '\'' +
                '}';
    }
}
