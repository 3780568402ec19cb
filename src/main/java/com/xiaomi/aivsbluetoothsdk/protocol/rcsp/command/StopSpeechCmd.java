/*
 * Command with no parameter that expects a response, built with 209 and its name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

public class StopSpeechCmd extends CommandWithResponse {

    public StopSpeechCmd() {
        super(209, "StopSpeechCmd");
    }
}
