/*
 * Builds the parameterless command that leaves update mode, fixing its opcode and name for the
 * response-typed base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ExitUpdateModeResponse;

/**
 * Opcode 0xe4, parameterless; counterpart of EnterUpdateModeCmd at 0xe3.
 */
public class ExitUpdateModeCmd extends CommandWithResponse<ExitUpdateModeResponse> {
    public ExitUpdateModeCmd() {
        // 0xe4 is decimal 228, and no parameter object is passed.
        super(0xe4, "ExitUpdateModeCmd");
    }
}
