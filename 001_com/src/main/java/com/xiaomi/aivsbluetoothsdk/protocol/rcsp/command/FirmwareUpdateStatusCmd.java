package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xe6, sent without parameters; the base class handles the response.
 */
public class FirmwareUpdateStatusCmd extends CommandWithResponse {
    public FirmwareUpdateStatusCmd() {
        super(0xe6, "FirmwareUpdateStatusCmd");
    }
}
