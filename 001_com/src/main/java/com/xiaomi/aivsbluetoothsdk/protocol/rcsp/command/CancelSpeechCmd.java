package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * Parameterless command on opcode 0xd2; the base class handles the response.
 */
public class CancelSpeechCmd extends CommandWithResponse {
    public CancelSpeechCmd() {
        super(0xd2, "CancelSpeechCmd");
    }
}
