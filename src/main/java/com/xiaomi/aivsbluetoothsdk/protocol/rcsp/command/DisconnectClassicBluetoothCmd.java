/*
 * Parameterless command with opcode 0x06, named DisconnectClassicBluetoothCmd, whose reply is
 * typed as a plain CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class DisconnectClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {
    public DisconnectClassicBluetoothCmd() {
        super(0x06, "DisconnectClassicBluetoothCmd");
    }
}
