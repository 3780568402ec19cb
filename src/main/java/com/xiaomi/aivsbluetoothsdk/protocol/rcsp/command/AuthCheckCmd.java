/*
 * Builds an auth check command. This subclass only pins the opcode and the name string; sending
 * and response typing come from the generic base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AuthCheckResponse;

/**
 * Opcode 0x50 command carrying an AuthCheckParam, with a response expected.
 */
public class AuthCheckCmd extends CommandWithParamAndResponse<AuthCheckParam, AuthCheckResponse> {
    public AuthCheckCmd(AuthCheckParam authCheckParam) {
        // The parameter is forwarded as given, and this class does no null check.
        super(0x50, "AuthCheckCmd", authCheckParam);
    }
}
