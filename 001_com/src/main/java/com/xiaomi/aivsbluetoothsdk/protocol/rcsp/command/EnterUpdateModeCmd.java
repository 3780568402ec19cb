package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xe3, parameterless; the update commands here occupy 0xe1 to 0xe7.
 */
public class EnterUpdateModeCmd extends CommandWithResponse {
    public EnterUpdateModeCmd() {
        super(0xe3, "EnterUpdateModeCmd");
    }
}
