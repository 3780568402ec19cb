/*
 * Parameterless command with opcode 0xe1; its reply is typed as UpdateFileOffsetResponse through
 * the base class generic.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.UpdateFileOffsetResponse;

public class GetUpdateFileOffsetCmd extends CommandWithResponse<UpdateFileOffsetResponse> {
    public GetUpdateFileOffsetCmd() {
        super(0xe1, "GetUpdateFileOffsetCmd");
    }
}
