/*
 * Asks the package manager whether a package is installed, what its version code is, and for one
 * string from the app's own manifest meta-data. A missing package becomes false, -1 or null
 * instead of an exception.
 */
package com.xiaomi.accountsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Facts about installed packages. */
public class PackageUtils {
    static final String META_WEIXIN_APP_ID = "weixin_app_id";

    public static boolean isPkgExist(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; the call only has to succeed or throw.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getPkgVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The WeChat app id the app declares in its manifest meta-data, or null. */
    public static String getWeiXinAppIDFromMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The result is null both when the manifest has no meta-data and when this key is
            // absent.
            return info.metaData == null ? null : info.metaData.getString(META_WEIXIN_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
