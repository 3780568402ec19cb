package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportEdrStatusParam;

/**
 * Opcode 0x07; the int status is wrapped in a new ReportEdrStatusParam for each instance.
 */
public class ReportEdrStatusCmd extends CommandWithParamAndResponse {
    public ReportEdrStatusCmd(int status) {
        super(0x07, "ReportEdrStatusCmd", new ReportEdrStatusParam(status));
    }
}
