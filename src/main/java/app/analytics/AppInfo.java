/*
 * Holds process-wide app metadata read once from the package manager, plus the context it was read
 * through and a lazily built safe context. init must run before the getters return anything but
 * defaults.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import util.ContextHelper;

/**
 * 缓存与应用相关信息
 */
public class AppInfo {

    private static Context appContext;
    private static Context appContextCache;

    private static String versionName;
    private static int versionCode;
    private static String packageName;
    private static long lastUpdateTime;
    private static volatile boolean initialized = false;

    /**
     * 获取安全版本上下文缓存实例
     */
    public static Context getCachedContext() {
        // When ContextHelper asks for a safe context, one is built from appContext on first use
        // under the class lock and reused after that; otherwise the stored context is returned as
        // is.
        if (ContextHelper.shouldUseSafeContext(appContext)) {
            if (appContextCache != null) {
                return appContextCache;
            }
            synchronized (AppInfo.class) {
                if (appContextCache == null) {
                    appContextCache = ContextHelper.createSafeContext(appContext);
                }
            }
            return appContextCache;
        }
        return appContext;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        synchronized (AppInfo.class) {
            if (!initialized) {
                try {
                    // If the package lookup fails, initialized is still set below, so versionName
                    // and packageName stay null, versionCode and lastUpdateTime stay 0, and later
                    // calls do not retry.
                    appContext = context;
                    PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    versionCode = pi.versionCode;
                    versionName = pi.versionName;
                    lastUpdateTime = pi.lastUpdateTime;
                    packageName = appContext.getPackageName();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                initialized = true;
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
