/*
 * Wraps a TtsResultParam as a command answered by a TtsResultResponse, passing the fixed code 51,
 * its name and the param to the base class.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.TtsResultResponse;

/**
 * TTS 结果
 */
public class TtsResultCmd extends CommandWithParamAndResponse<TtsResultParam, TtsResultResponse> {

    public TtsResultCmd(TtsResultParam param) {
        super(51, "TtsResultCmd", param);
    }
}
