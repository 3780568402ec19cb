/*
 * Holds one firmware update block whose bytes form the payload as they are.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.Arrays;

public class FirmwareUpdateBlockParam extends BaseParam {
    private byte[] firmwareUpdateBlockData;

    public byte[] getFirmwareUpdateBlockData() {
        return firmwareUpdateBlockData;
    }

    /**
     * Returns the stored array itself rather than a copy, so edits made to the caller's array
     * after setFirmwareUpdateBlockData show up in the payload. It is null until the setter runs.
     */
    public byte[] getParamData() {
        return firmwareUpdateBlockData;
    }

    public void setFirmwareUpdateBlockData(byte[] firmwareUpdateBlockData) {
        this.firmwareUpdateBlockData = firmwareUpdateBlockData;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateBlockParam{" +
                "firmwareUpdateBlockData=" + Arrays.toString(firmwareUpdateBlockData) +
                '}';
    }
}
