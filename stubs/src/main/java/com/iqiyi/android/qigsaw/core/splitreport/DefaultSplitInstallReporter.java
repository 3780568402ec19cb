/* Stand-in for Qigsaw's default split install reporter: logs installed splits. */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

import java.util.List;

public class DefaultSplitInstallReporter {
    protected final Context context;

    public DefaultSplitInstallReporter(Context context) {
        this.context = context;
    }

    public void onStartInstallOK(List<String> installedSplits, long cost) {
        SplitLog.d("SplitInstallReporter", "Installed %s in %d ms", installedSplits, cost);
    }

    public void onStartInstallFailed(List<String> splits, int errorCode) {
        SplitLog.w("SplitInstallReporter", "Failed to install %s, code %d", splits, errorCode);
    }
}
