/*
 * Carries the update-file flag bytes of an update inquiry and sends them unchanged as the payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.Arrays;

public class InquireUpdateParam extends BaseParam{
    private byte[] updateFileFlagData;

    /**
     * Returns the stored array by reference, not a copy; it is null until setUpdateFileFlagData is
     * called.
     */
    public byte[] getParamData() {
        return updateFileFlagData;
    }

    public byte[] getUpdateFileFlagData() {
        return updateFileFlagData;
    }

    public void setUpdateFileFlagData(byte[] updateFileFlagData) {
        this.updateFileFlagData = updateFileFlagData;
    }

    @Override
    public String toString() {
        return "InquireUpdateParam{" +
                "updateFileFlagData=" + Arrays.toString(updateFileFlagData) +
                '}';
    }
}
