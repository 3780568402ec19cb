/*
 * Wraps a single int result that is fixed at construction and never changes afterwards.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * The device's answer to a classic (EDR) status report: its first parameter byte.
 */
public class ReportEdrStatusResponse extends CommonResponse {
    private final int result;

    public ReportEdrStatusResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints only the result, for example ReportEdrStatusResponse{result=0}.
        return "ReportEdrStatusResponse{result=" + result + '}';
    }
}
