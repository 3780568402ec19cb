/*
 * Command with no parameter that expects a response, built with 208 and its name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

public class StartSpeechCmd extends CommandWithResponse {

    public StartSpeechCmd() {
        super(208, "StartSpeechCmd");
    }
}
