/*
 * Builds an ASR request command. The constructor fixes its opcode and name and forwards the
 * caller's parameter to the generic base, which is typed on the parameter and its response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AsrRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AsrRequestResponse;

/**
 * Opcode 0x30 command that sends an AsrRequestParam and expects a response.
 */
public class AsrRequestCmd extends CommandWithParamAndResponse<AsrRequestParam, AsrRequestResponse> {
    public AsrRequestCmd(AsrRequestParam asrRequestParam) {
        // The parameter is passed on unchanged, and this class does no null check.
        super(0x30, "AsrRequestCmd", asrRequestParam);
    }
}
