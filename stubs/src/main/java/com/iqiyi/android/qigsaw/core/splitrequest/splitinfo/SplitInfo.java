/* Stand-in for Qigsaw's split info: one split of the split-info JSON. */
package com.iqiyi.android.qigsaw.core.splitrequest.splitinfo;

import android.content.Context;

import java.io.IOException;

public class SplitInfo {
    private final String splitName;
    private final String splitVersion;
    private final long size;
    private final String entryClass;

    public SplitInfo(String splitName, String splitVersion, long size, String entryClass) {
        this.splitName = splitName;
        this.splitVersion = splitVersion;
        this.size = size;
        this.entryClass = entryClass;
    }

    public String getSplitName() {
        return splitName;
    }

    public String getSplitVersion() {
        return splitVersion;
    }

    public long getApkTotalSize(Context context) throws IOException {
        return size;
    }

    /** A split can be loaded when its entry class is on the class path. */
    public boolean isLoadable() {
        try {
            Class.forName(entryClass, false, SplitInfo.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
