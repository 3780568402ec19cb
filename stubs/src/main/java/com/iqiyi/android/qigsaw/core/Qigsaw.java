/*
 * Stand-in for the Qigsaw split framework. In this build every split's classes are already on the
 * class path, so "loading" a split checks that its entry class is there; the split list comes from
 * the split-info JSON (see SplitInfoManagerService). A split that ships a resource APK (built-in, in
 * assets/qigsaw/<name>.apk) has it extracted and added to the app's resources when it loads.
 */
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.res.Resources;

import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfo;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Qigsaw {
    private static Context sContext;
    private static Downloader sDownloader;
    private static SplitConfiguration sConfiguration;
    private static final Set<String> sResourceApks = new CopyOnWriteArraySet<>();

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
                loadSplitResources(sContext, name);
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
        for (String apk : sResourceApks) {
            resources.getAssets().addAssetPath(apk);
        }
    }

    /**
     * Loads a split's resources: its built-in resource APK is extracted to the app's qigsaw folder
     * and added to the app's resources, so the split's code finds its own resource package (its ids
     * keep the package id the split was built with) through the app's Context.
     */
    public static void loadSplitResources(Context context, String splitName) {
        File apk = new File(context.getDir("qigsaw", Context.MODE_PRIVATE), splitName + ".apk");
        try (InputStream in = context.getAssets().open("qigsaw/" + splitName + ".apk");
             OutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
        } catch (IOException e) {
            return;
        }
        sResourceApks.add(apk.getPath());
        onApplicationGetResources(context.getApplicationContext().getResources());
        SplitLog.d("Qigsaw", "split %s resources loaded", splitName);
    }
}
