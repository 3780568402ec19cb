/* Stand-in for Qigsaw's default split-info update reporter: logs the outcome. */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

import java.util.List;

public class DefaultSplitUpdateReporter {
    protected final Context context;

    public DefaultSplitUpdateReporter(Context context) {
        this.context = context;
    }

    public void onNewSplitInfoVersionLoaded(String newSplitInfoVersion) {
        SplitLog.d("SplitUpdateReporter", "New split-info version %s loaded", newSplitInfoVersion);
    }

    public void onUpdateOK(String oldSplitInfoVersion, String newSplitInfoVersion, List updateSplits) {
        SplitLog.d("SplitUpdateReporter", "Updated split-info %s -> %s: %s", oldSplitInfoVersion, newSplitInfoVersion, updateSplits);
    }

    public void onUpdateFailed(String oldSplitInfoVersion, String newSplitInfoVersion, int errorCode) {
        SplitLog.w("SplitUpdateReporter", "Failed to update split-info %s -> %s, code %d", oldSplitInfoVersion, newSplitInfoVersion, errorCode);
    }
}
