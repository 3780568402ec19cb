/*
 * Carries the exit flag from a reply to leaving log reading mode, set in the constructor, with
 * toString giving it for logs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class ExitLogReadingModeResponse extends CommonResponse {

    private int exitFlag;
    public ExitLogReadingModeResponse(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    @Override
    public String toString() {
        return  "ExitLogReadingModeResponse{" +
                "exitFlag =" + exitFlag +
                '}';
    }
}
