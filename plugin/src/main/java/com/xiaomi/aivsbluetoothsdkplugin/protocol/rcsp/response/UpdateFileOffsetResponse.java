/*
 * Carries two ints from the device's reply; both are 0 after construction until they are set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * Answer to "get update file offset": where the update file's flag block starts and its length.
 */
public class UpdateFileOffsetResponse extends CommonResponse {
    /**
     * An offset or length of 0 looks the same as a value that was never set, so a reader cannot
     * tell the two apart.
     */
    private int updateFileFlagOffset;
    private int updateFileFlagLen;

    public int getUpdateFileFlagOffset() {
        return updateFileFlagOffset;
    }

    public void setUpdateFileFlagOffset(int updateFileFlagOffset) {
        this.updateFileFlagOffset = updateFileFlagOffset;
    }

    public int getUpdateFileFlagLen() {
        return updateFileFlagLen;
    }

    public void setUpdateFileFlagLen(int updateFileFlagLen) {
        this.updateFileFlagLen = updateFileFlagLen;
    }

    @Override
    public String toString() {
        return "UpdateFileOffsetResponse{updateFileFlagOffset=" + updateFileFlagOffset
                + ", updateFileFlagLen=" + updateFileFlagLen + '}';
    }
}
