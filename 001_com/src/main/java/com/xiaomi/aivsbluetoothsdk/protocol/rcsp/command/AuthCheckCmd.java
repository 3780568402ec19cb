package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;

/**
 * Opcode 0x50 command carrying an AuthCheckParam, with a response expected.
 */
public class AuthCheckCmd extends CommandWithParamAndResponse {
    public AuthCheckCmd(AuthCheckParam authCheckParam) {
        super(0x50, "AuthCheckCmd", authCheckParam);
    }
}
