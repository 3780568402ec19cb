package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0x0f, sent without parameters; the base class handles the response.
 */
public class NotifyUnboundCmd extends CommandWithResponse {
    public NotifyUnboundCmd() {
        super(0x0f, "NotifyUnboundCmd");
    }
}
