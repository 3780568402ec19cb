/*
 * Fixes opcode 0x51 and the name AuthSendCalcResultCmd for a command that carries the caller's
 * AuthSendCalcResultParam and is typed to expect an AuthSendCalcResultResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AuthSendCalcResultResponse;

public class AuthSendCalcResultCmd extends CommandWithParamAndResponse<AuthSendCalcResultParam, AuthSendCalcResultResponse> {
    public AuthSendCalcResultCmd(AuthSendCalcResultParam authResultParam) {
        super(0x51, "AuthSendCalcResultCmd", authResultParam);
    }
}
