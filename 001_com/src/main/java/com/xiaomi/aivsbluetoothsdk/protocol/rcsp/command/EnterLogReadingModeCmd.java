package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xc1, parameterless; the log-reading commands here occupy 0xc1 to 0xc4.
 */
public class EnterLogReadingModeCmd extends CommandWithResponse {
    public EnterLogReadingModeCmd() {
        super(0xc1, "EnterLogReadingModeCmd");
    }
}
