/*
 * Parameterless command with opcode 0xc4, named LogReadingModeToSwitchRoleCmd, whose reply is
 * typed as LogReadingModeToSwitchRoleResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;

public class LogReadingModeToSwitchRoleCmd extends CommandWithResponse<LogReadingModeToSwitchRoleResponse> {
    public LogReadingModeToSwitchRoleCmd() {
        super(0xc4, "LogReadingModeToSwitchRoleCmd");
    }
}
