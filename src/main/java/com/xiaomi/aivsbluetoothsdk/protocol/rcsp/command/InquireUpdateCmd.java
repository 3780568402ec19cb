/*
 * Builds the update inquiry command. It fixes the opcode and name and forwards the caller's
 * parameter to the generic base, which is typed on the parameter and its response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;

/**
 * Opcode 0xe2; sends an InquireUpdateParam and expects a response.
 */
public class InquireUpdateCmd extends CommandWithParamAndResponse<InquireUpdateParam, InquireUpdateResponse> {
    public InquireUpdateCmd(InquireUpdateParam inquireUpdateParam) {
        // 0xe2 sits just above GetUpdateFileOffsetCmd's 0xe1 and just below EnterUpdateModeCmd's
        // 0xe3.
        super(0xe2, "InquireUpdateCmd", inquireUpdateParam);
    }
}
