/*
 * Parameterless command with opcode 0xd2 whose reply is typed as a plain CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class CancelSpeechCmd extends CommandWithResponse<CommonResponse> {
    public CancelSpeechCmd() {
        super(0xd2, "CancelSpeechCmd");
    }
}
