/*
 * Turns the device's int reply to a log-reading role switch into a boolean, fixed at construction,
 * and exposes it through one getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class LogReadingModeToSwitchRoleResponse extends CommonResponse {
    private boolean SucesseFlag;

    public LogReadingModeToSwitchRoleResponse(int SucesseFlag) {
        // Only 1 counts as success; 0, 2, -1 or any other value give false.
        this.SucesseFlag = SucesseFlag == 1;
    }

    public boolean getSucesseFlag() {
        return SucesseFlag;
    }


    @Override
    public String toString() {
        return "LogReadingModeToSwitchRoleResponse{" +
                "SucesseFlag =" + SucesseFlag +
                '}';
    }
}
