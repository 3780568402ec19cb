/*
 * Carries a TtsRequestParam in a command that expects a response, handing 50, its name and the
 * parameter to the superclass.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsRequestParam;

/**
 * TTS请求命令
 */
public class TtsRequestCmd extends CommandWithParamAndResponse {

    public TtsRequestCmd(TtsRequestParam param) {
        super(50, "TtsRequestCmd", param);
    }
}
