/*
 * Parameterless command with opcode 0x0f that expects a plain CommonResponse in reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NotifyUnboundCmd extends CommandWithResponse<CommonResponse> {
    public NotifyUnboundCmd() {
        super(0x0f, "NotifyUnboundCmd");
    }
}
