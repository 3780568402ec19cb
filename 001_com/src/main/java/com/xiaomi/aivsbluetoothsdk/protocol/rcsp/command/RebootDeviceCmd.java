package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;

/**
 * Opcode 0x3 command carrying a RebootDeviceParam and expecting a response.
 */
public class RebootDeviceCmd extends CommandWithParamAndResponse {
    public RebootDeviceCmd(RebootDeviceParam rebootDeviceParam) {
        super(0x3, "RebootDeviceCmd", rebootDeviceParam);
    }
}
