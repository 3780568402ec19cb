/*
 * Builds the target-info query command. Unlike its neighbours, its parameter type is imported from
 * this SDK's own param package rather than from the plugin package.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;

/**
 * Opcode 0x2 command carrying a GetTargetInfoParam and expecting a response.
 */
public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, GetTargetInfoResponse> {
    public GetTargetInfoCmd(GetTargetInfoParam getTargetInfoParam) {
        // 0x2 is decimal 2, and the parameter is forwarded unchanged.
        super(0x2, "GetTargetInfoCmd", getTargetInfoParam);
    }
}
