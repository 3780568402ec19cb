/*
 * Carries a TtsResultParam in a command that expects a response, handing 51, its name and the
 * parameter to the superclass.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsResultParam;

/**
 * TTS结果
 */
public class TtsResultCmd extends CommandWithParamAndResponse {

    public TtsResultCmd(TtsResultParam param) {
        super(51, "TtsResultCmd", param);
    }
}
