/*
 * Builds the parameterless command that leaves log-reading mode, fixing its opcode and name for
 * the response-typed base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ExitLogReadingModeResponse;

/**
 * Opcode 0xc3, parameterless; counterpart of EnterLogReadingModeCmd at 0xc1.
 */
public class ExitLogReadingModeCmd extends CommandWithResponse<ExitLogReadingModeResponse> {
    public ExitLogReadingModeCmd() {
        // Only the opcode and name are passed; no parameter object is involved.
        super(0xc3, "ExitLogReadingModeCmd");
    }
}
