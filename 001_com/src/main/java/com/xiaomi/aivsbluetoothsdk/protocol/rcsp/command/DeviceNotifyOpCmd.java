package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DeviceNotifyOpParam;

/**
 * Opcode 0x0d; wraps the raw opCode in a new DeviceNotifyOpParam for each instance.
 */
public class DeviceNotifyOpCmd extends CommandWithParamAndResponse {
    public DeviceNotifyOpCmd(int opCode) {
        super(0x0d, "DeviceNotifyOpCmd", new DeviceNotifyOpParam(opCode));
    }
}
