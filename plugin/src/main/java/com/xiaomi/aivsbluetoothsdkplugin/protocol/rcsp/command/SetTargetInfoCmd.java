/*
 * Wraps a SetTargetInfoParam as a command answered by a CommonResponse, handing the base class the
 * fixed code 8, its name and the given param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetTargetInfoParam;

/**
 * 设置目标信息
 */
public class SetTargetInfoCmd
        extends CommandWithParamAndResponse<SetTargetInfoParam, CommonResponse> {

    public SetTargetInfoCmd(SetTargetInfoParam param) {
        super(8, "SetTargetInfoCmd", param);
    }
}
