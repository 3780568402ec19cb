package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xc3, parameterless; counterpart of EnterLogReadingModeCmd at 0xc1.
 */
public class ExitLogReadingModeCmd extends CommandWithResponse {
    public ExitLogReadingModeCmd() {
        super(0xc3, "ExitLogReadingModeCmd");
    }
}
