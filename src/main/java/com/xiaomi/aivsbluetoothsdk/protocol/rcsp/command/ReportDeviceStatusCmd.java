/*
 * Builds the device status report command. It forwards the caller's parameter and uses the shared
 * CommonResponse type, as several notify commands here do.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * Opcode 0xe is decimal 14 and is separate from the 0xe1-0xe7 update commands.
 */
public class ReportDeviceStatusCmd extends CommandWithParamAndResponse<ReportDeviceStatusParam, CommonResponse> {
    public ReportDeviceStatusCmd(ReportDeviceStatusParam reportDeviceStatusParam) {
        // The parameter is forwarded unchanged, and this class does no null check.
        super(0xe, "ReportDeviceStatusCmd", reportDeviceStatusParam);
    }
}
