/*
 * Wraps one EDR status value and encodes it as a one-byte payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class ReportEdrStatusParam extends BaseParam {

    private int edrStatus;

    public ReportEdrStatusParam(final int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    @Override
    public byte[] getParamData() {
        final byte[] data = new byte[1];
        // The cast keeps only the low 8 bits, so a status of 300 is sent as 44.
        data[0] = (byte) edrStatus;
        return data;
    }
}
