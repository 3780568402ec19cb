/*
 * Stand-in for the Qigsaw split framework. In this build every split's classes are already on the
 * class path, so "loading" a split checks that its entry class is there; the split list comes from
 * the split-info JSON (see SplitInfoManagerService).
 */
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.res.Resources;

import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfo;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Qigsaw {
    private static Context sContext;
    private static Downloader sDownloader;
    private static SplitConfiguration sConfiguration;

    public static void install(Context context, Downloader downloader, SplitConfiguration configuration) {
        sContext = context.getApplicationContext();
        sDownloader = downloader;
        sConfiguration = configuration;
        SplitInfoManagerService.install(sContext);
        SplitLog.d("Qigsaw", "installed, split-info version %s",
                SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion());
    }

    public static Downloader getDownloader() {
        return sDownloader;
    }

    public static SplitConfiguration getConfiguration() {
        return sConfiguration;
    }

    public static void onApplicationCreated() {
        SplitLog.d("Qigsaw", "application created");
    }

    /** Loads the named splits that are installed: each entry class must resolve. */
    public static void preloadInstalledSplits(Collection<String> splitNames) {
        SplitInfoManager manager = SplitInfoManagerService.getInstance();
        if (manager == null || sContext == null) {
            return;
        }
        long start = System.currentTimeMillis();
        List<String> loaded = new ArrayList<>();
        for (String name : splitNames) {
            SplitInfo info = manager.getSplitInfo(sContext, name);
            if (info != null && InstalledSplits.isInstalled(sContext, name) && info.isLoadable()) {
                loaded.add(name);
            }
        }
        if (sConfiguration != null && sConfiguration.loadReporter != null) {
            sConfiguration.loadReporter.onLoadOK(sContext.getPackageName(), loaded, System.currentTimeMillis() - start);
        }
    }

    /** Switches to a newer split-info file; returns false when the file cannot be read. */
    public static boolean updateSplits(Context context, String newSplitInfoVersion, String newSplitInfoPath) {
        SplitInfoManager manager = SplitInfoManagerService.getInstance();
        String old = manager == null ? null : manager.getCurrentSplitInfoVersion();
        boolean ok = manager != null && manager.updateSplitInfo(newSplitInfoVersion, newSplitInfoPath);
        if (sConfiguration != null && sConfiguration.updateReporter != null) {
            if (ok) {
                sConfiguration.updateReporter.onNewSplitInfoVersionLoaded(newSplitInfoVersion);
            } else {
                sConfiguration.updateReporter.onUpdateFailed(old, newSplitInfoVersion, -1);
            }
        }
        return ok;
    }

    public static void onApplicationGetResources(Resources resources) {
    }
}
