/*
 * Command with no parameter that expects a response, created with 211 and its name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

public class SpeechLongHoldCmd extends CommandWithResponse {

    public SpeechLongHoldCmd() {
        super(211, "SpeechLongHoldCmd");
    }
}
