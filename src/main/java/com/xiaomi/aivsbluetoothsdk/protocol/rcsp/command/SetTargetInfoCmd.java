/*
 * Builds a command that expects a response from a SetTargetInfoParam, giving the superclass 8,
 * this name and the parameter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;

public class SetTargetInfoCmd extends CommandWithParamAndResponse {

    public SetTargetInfoCmd(SetTargetInfoParam param) {
        super(8, "SetTargetInfoCmd", param);
    }

}
