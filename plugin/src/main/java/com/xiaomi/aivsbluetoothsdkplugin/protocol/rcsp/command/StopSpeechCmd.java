/*
 * A parameterless command with fixed code 209 answered by a CommonResponse; it carries no data
 * beyond its code and name.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 停止语音
 */
public class StopSpeechCmd extends CommandWithResponse<CommonResponse> {

    public StopSpeechCmd() {
        super(209, "StopSpeechCmd");
    }
}
