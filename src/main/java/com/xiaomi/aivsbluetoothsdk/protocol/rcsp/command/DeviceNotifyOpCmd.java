/*
 * Command with opcode 0x0d; the constructor wraps a bare int opCode in a new DeviceNotifyOpParam,
 * and the reply is typed as DeviceNotifyOpResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.DeviceNotifyOpParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.DeviceNotifyOpResponse;

public class DeviceNotifyOpCmd extends CommandWithParamAndResponse<DeviceNotifyOpParam, DeviceNotifyOpResponse> {
    public DeviceNotifyOpCmd(int opCode) {
        super(0x0d, "DeviceNotifyOpCmd", new DeviceNotifyOpParam(opCode));
    }
}
