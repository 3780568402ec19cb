package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Opcode 0xe1, the lowest of the update commands; takes no parameters.
 */
public class GetUpdateFileOffsetCmd extends CommandWithResponse {
    public GetUpdateFileOffsetCmd() {
        super(0xe1, "GetUpdateFileOffsetCmd");
    }
}
