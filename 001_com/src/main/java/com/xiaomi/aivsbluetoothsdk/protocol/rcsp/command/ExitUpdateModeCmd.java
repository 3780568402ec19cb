package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xe4, parameterless; counterpart of EnterUpdateModeCmd at 0xe3.
 */
public class ExitUpdateModeCmd extends CommandWithResponse {
    public ExitUpdateModeCmd() {
        super(0xe4, "ExitUpdateModeCmd");
    }
}
