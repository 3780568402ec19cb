/*
 * Holds a device reply about switching role for log reading, reducing the raw integer status to a
 * boolean flag.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class LogReadingModeToSwitchRoleResponse extends CommonResponse {
    private boolean SucesseFlag;

    public LogReadingModeToSwitchRoleResponse(int SucesseFlag) {
        // Only the value 1 counts as success; 0, 2 or any other code gives false.
        this.SucesseFlag = (SucesseFlag == 1);
    }

    public boolean getSucesseFlag() {
        return SucesseFlag;
    }

    @Override
    public String toString() {
        return "LogReadingModeToSwitchRoleResponse{" + "SucesseFlag =" + SucesseFlag + '}';
    }

}
