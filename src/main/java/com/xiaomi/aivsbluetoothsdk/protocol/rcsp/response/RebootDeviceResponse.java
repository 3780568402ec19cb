/*
 * Holds the int result of a reboot request, set in the constructor. Its toString adds the
 * inherited raw data length and opcode for logging.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 重启目标设备
 */
public class RebootDeviceResponse extends CommonResponse {

    private int result = 0;

    public RebootDeviceResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Reports the raw data length as 0 when the inherited getRawData returns null, and
        // separates fields with newlines.
        return "RebootDeviceResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\nxmOpCode=" + getXmOpCode() +
                "\nresult=" + result +
                '}';
    }
}
