package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xe7, the highest of the update commands; sent without parameters.
 */
public class NotifyUbootUpdateModeCmd extends CommandWithResponse {
    public NotifyUbootUpdateModeCmd() {
        super(0xe7, "NotifyUbootUpdateModeCmd");
    }
}
