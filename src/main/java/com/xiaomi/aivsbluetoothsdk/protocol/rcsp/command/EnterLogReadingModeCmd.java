/*
 * Parameterless command with opcode 0xc1 whose reply is typed as EnterLogReadingModeResponse
 * through the base class generic.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterLogReadingModeResponse;

public class EnterLogReadingModeCmd extends CommandWithResponse<EnterLogReadingModeResponse> {
    public EnterLogReadingModeCmd() {
        super(0xc1, "EnterLogReadingModeCmd");
    }
}
