package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;

/**
 * Opcode 0x51, next after AuthCheckCmd's 0x50; sends an AuthSendCalcResultParam and expects a
 * response.
 */
public class AuthSendCalcResultCmd extends CommandWithParamAndResponse {
    public AuthSendCalcResultCmd(AuthSendCalcResultParam authResultParam) {
        super(0x51, "AuthSendCalcResultCmd", authResultParam);
    }
}
