/*
 * Command with opcode 0x07; the constructor wraps a bare int status in a new ReportEdrStatusParam,
 * and the reply is typed as ReportEdrStatusResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportEdrStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReportEdrStatusResponse;

public class ReportEdrStatusCmd extends CommandWithParamAndResponse<ReportEdrStatusParam, ReportEdrStatusResponse> {
    public ReportEdrStatusCmd(int status) {
        super(0x07, "ReportEdrStatusCmd", new ReportEdrStatusParam(status));
    }
}
