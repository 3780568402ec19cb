/*
 * Holds a result code for leaving update mode; toString adds the raw data length, counting a null
 * buffer as 0, and the opcode from the base response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class ExitUpdateModeResponse extends CommonResponse {
    private int result;
    public ExitUpdateModeResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ExitUpdateModeResponse{" +
                "rawData size =" + (getRawData()== null? 0:getRawData().length) +
                "\nxmOpCode=" + getXmOpCode() +
                "\nresult=" + result +
                '}';
    }
}
