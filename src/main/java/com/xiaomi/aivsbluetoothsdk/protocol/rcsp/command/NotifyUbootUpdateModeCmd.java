/*
 * Parameterless command with opcode 0xe7 whose reply is typed as a plain CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NotifyUbootUpdateModeCmd extends CommandWithResponse<CommonResponse> {
    public NotifyUbootUpdateModeCmd() {
        super(0xe7, "NotifyUbootUpdateModeCmd");
    }
}
