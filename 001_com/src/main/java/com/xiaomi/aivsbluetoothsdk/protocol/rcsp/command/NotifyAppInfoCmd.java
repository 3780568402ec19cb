package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;

/**
 * Opcode 0x4 command carrying a NotifyAppInfoParam and expecting a response.
 */
public class NotifyAppInfoCmd extends CommandWithParamAndResponse {
    public NotifyAppInfoCmd(NotifyAppInfoParam notifyAppInfoParam) {
        super(0x4, "NotifyAppInfoCmd", notifyAppInfoParam);
    }
}
