/*
 * Wraps a TtsRequestParam as a command answered by a TtsRequestResponse; the fixed code 50 and the
 * name go to the base class with the param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.TtsRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.TtsRequestResponse;

/**
 * TTS 请求
 */
public class TtsRequestCmd extends CommandWithParamAndResponse<TtsRequestParam, TtsRequestResponse> {

    public TtsRequestCmd(TtsRequestParam param) {
        super(50, "TtsRequestCmd", param);
    }
}
