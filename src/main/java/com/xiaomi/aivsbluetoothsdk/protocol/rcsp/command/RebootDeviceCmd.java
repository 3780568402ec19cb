/*
 * Builds the reboot command. It fixes the opcode and name and forwards the caller's parameter to
 * the generic base, which is typed on that parameter and a dedicated response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.RebootDeviceResponse;

/**
 * Opcode 0x3 command carrying a RebootDeviceParam and expecting a response.
 */
public class RebootDeviceCmd extends CommandWithParamAndResponse<RebootDeviceParam, RebootDeviceResponse> {
    public RebootDeviceCmd(RebootDeviceParam rebootDeviceParam) {
        // 0x3 is decimal 3, between GetTargetInfoCmd's 0x2 and NotifyAppInfoCmd's 0x4.
        super(0x3, "RebootDeviceCmd", rebootDeviceParam);
    }
}
