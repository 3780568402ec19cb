/*
 * Sends the EDR status as a one-byte payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class ReportEdrStatusParam extends BaseParam {
    private int edrStatus;

    public ReportEdrStatusParam(int status) {
        this.edrStatus = status;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    @Override
    public byte[] getParamData() {
        // Only the low 8 bits survive the cast, so 256 is sent as 0.
        return new byte[]{(byte)this.edrStatus};
    }
}
