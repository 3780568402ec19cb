/*
 * Builds the app-info notification command. Its response is typed as the shared CommonResponse
 * rather than a dedicated response class.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * Opcode 0x4 command carrying a NotifyAppInfoParam and expecting a response.
 */
public class NotifyAppInfoCmd extends CommandWithParamAndResponse<NotifyAppInfoParam, CommonResponse> {
    public NotifyAppInfoCmd(NotifyAppInfoParam notifyAppInfoParam) {
        // 0x4 is decimal 4, and the parameter is forwarded without a null check.
        super(0x4, "NotifyAppInfoCmd", notifyAppInfoParam);
    }
}
