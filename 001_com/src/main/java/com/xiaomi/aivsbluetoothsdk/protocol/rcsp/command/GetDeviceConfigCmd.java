package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceConfigParam;

/**
 * Opcode 0xf3; shares the 0xf1-0xf4 range with the vendor, set and notify config commands.
 */
public class GetDeviceConfigCmd extends CommandWithParamAndResponse {
    public GetDeviceConfigCmd(GetDeviceConfigParam getDeviceConfigParam) {
        super(0xf3, "GetDeviceConfigCmd", getDeviceConfigParam);
    }
}
