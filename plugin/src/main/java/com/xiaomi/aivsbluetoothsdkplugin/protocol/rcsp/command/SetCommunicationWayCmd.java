/*
 * Wraps a SetCommunicationWayParam as a command that expects a CommonResponse; the constructor
 * hands the base class the fixed code 10, the class name and the given param.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetCommunicationWayParam;

/**
 * 设置通信方式
 */
public class SetCommunicationWayCmd
        extends CommandWithParamAndResponse<SetCommunicationWayParam, CommonResponse> {

    public SetCommunicationWayCmd(SetCommunicationWayParam param) {
        super(10, "SetCommunicationWayCmd", param);
    }
}
