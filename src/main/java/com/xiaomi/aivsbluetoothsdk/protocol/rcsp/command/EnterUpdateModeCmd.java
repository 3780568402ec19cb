/*
 * Parameterless command with opcode 0xe3 whose reply is typed as EnterUpdateModeResponse through
 * the base class generic.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterUpdateModeResponse;

public class EnterUpdateModeCmd extends CommandWithResponse<EnterUpdateModeResponse> {
    public EnterUpdateModeCmd() {
        super(0xe3, "EnterUpdateModeCmd");
    }
}
