package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0x06, sent without parameters; the base class handles the response.
 */
public class DisconnectClassicBluetoothCmd extends CommandWithResponse {
    public DisconnectClassicBluetoothCmd() {
        super(0x06, "DisconnectClassicBluetoothCmd");
    }
}
