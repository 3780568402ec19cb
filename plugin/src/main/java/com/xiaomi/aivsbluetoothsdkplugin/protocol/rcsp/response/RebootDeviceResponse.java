/*
 * Holds the device's reply code to a reboot command as a plain int.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class RebootDeviceResponse extends CommonResponse {
    private int result;

    public RebootDeviceResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Raw data length is printed as 0 when no raw payload is set, which avoids dereferencing a
        // null array.
        return "RebootDeviceResponse{" + "rawData size =" + ((getRawData() == null) ? 0 : getRawData().length) +
                "\nxmOpCode=" + getXmOpCode() + "\n" + "result=" + result + '}';
    }
}
