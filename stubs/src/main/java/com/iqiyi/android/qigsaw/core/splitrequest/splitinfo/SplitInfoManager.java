/* Stand-in for Qigsaw's split info manager: the splits of the current split-info version. */
package com.iqiyi.android.qigsaw.core.splitrequest.splitinfo;

import android.content.Context;

public interface SplitInfoManager {
    String getCurrentSplitInfoVersion();

    SplitInfo getSplitInfo(Context context, String splitName);

    boolean updateSplitInfo(String version, String path);
}
