/*
 * A parameterless command with fixed code 211 whose reply is a CommonResponse; every instance
 * sends the same code and name.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 语音长按
 */
public class SpeechLongHoldCmd extends CommandWithResponse<CommonResponse> {

    public SpeechLongHoldCmd() {
        super(211, "SpeechLongHoldCmd");
    }
}
