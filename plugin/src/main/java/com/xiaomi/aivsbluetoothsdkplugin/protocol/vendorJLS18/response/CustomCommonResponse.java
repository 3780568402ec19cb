/*
 * Adds one int, the custom opcode, to the common response; it is 0 until it is set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * Response to a JLS18 custom command: the custom op code the device answered.
 */
public class CustomCommonResponse extends CommonResponse {
    private int customOpCode;

    public int getCustomOpCode() {
        return customOpCode;
    }

    public void setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    @Override
    public String toString() {
        // Only customOpCode is printed, and nothing held by the parent class.
        return "CustomCommonResponse{customOpCode=" + customOpCode + '}';
    }
}
