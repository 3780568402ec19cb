/*
 * Describes a command through annotations with value 0x51 that sends two int parameters and
 * expects one int in its response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdk.annotation.BaseCommand;
import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.Response;

@BaseCommand(direction = 2, value = 0x51)
public class AuthSendCalcResult {

    @Param
    int pairResult;

    @Param
    int version;

    @Response
    int versionResponse;
}
