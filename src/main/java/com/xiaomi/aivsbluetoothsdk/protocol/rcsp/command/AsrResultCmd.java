/*
 * Binds opcode 0x31 to an AsrResultParam request and an AsrResultResponse reply, adding no
 * behaviour beyond that binding.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AsrResultResponse;

public class AsrResultCmd extends CommandWithParamAndResponse<AsrResultParam, AsrResultResponse> {
    public AsrResultCmd(AsrResultParam asrResultParam) {
        super(0x31, "AsrResultCmd", asrResultParam);
    }
}
