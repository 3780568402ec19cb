/* Stand-in for Qigsaw's default uninstall reporter: logs the outcome. */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

import java.util.List;

public class DefaultSplitUninstallReporter {
    protected final Context context;

    public DefaultSplitUninstallReporter(Context context) {
        this.context = context;
    }

    public void onSplitUninstallOK(List uninstalledSplits, long cost) {
        SplitLog.d("SplitUninstallReporter", "Uninstalled %s in %d ms", uninstalledSplits, cost);
    }
}
