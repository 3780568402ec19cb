/*
 * Command with opcode 0xf2 that carries a SetDeviceConfigParam, built on the raw base command type
 * with no response type fixed.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;

public class SetDeviceConfigCmd extends CommandWithParamAndResponse {
    public SetDeviceConfigCmd(SetDeviceConfigParam setDeviceConfigParam) {
        super(0xf2, "SetDeviceConfigCmd", setDeviceConfigParam);
    }
}
