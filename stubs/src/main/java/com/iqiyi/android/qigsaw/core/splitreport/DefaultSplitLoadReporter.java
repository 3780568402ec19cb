/* Stand-in for Qigsaw's default split load reporter: logs loaded splits. */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

import java.util.List;

public class DefaultSplitLoadReporter {
    protected final Context context;

    public DefaultSplitLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadOK(String processName, List<String> loadedSplits, long cost) {
        SplitLog.d("SplitLoadReporter", "%s loaded %s in %d ms", processName, loadedSplits, cost);
    }
}
