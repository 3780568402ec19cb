package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xc4, the last of the 0xc1-0xc4 log-reading commands; takes no parameters.
 */
public class LogReadingModeToSwitchRoleCmd extends CommandWithResponse {
    public LogReadingModeToSwitchRoleCmd() {
        super(0xc4, "LogReadingModeToSwitchRoleCmd");
    }
}
