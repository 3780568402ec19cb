/*
 * A parameterless command with fixed code 208 whose reply is typed as a StartSpeechResponse rather
 * than a CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.StartSpeechResponse;

/**
 * 开始语音
 */
public class StartSpeechCmd extends CommandWithResponse<StartSpeechResponse> {

    public StartSpeechCmd() {
        super(208, "StartSpeechCmd");
    }
}
