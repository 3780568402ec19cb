package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;

import java.io.File;

import app.checks.NullChecks;

import color.ThemedColors;

@SuppressLint({"PrivateConstructorForUtilityClass"})
public class ContextCompatUtils {
    private static final Object checkPermission = new Object();
    private static final Object syncLock = new Object();

    public static int checkSelfPermission(Context context, String str) {
        NullChecks.checkNotNull(str, "permission");
        return context.checkPermission(str, Process.myPid(), Process.myUid());
    }

    public static Context getDeviceProtectedContext(Context context) {
        return DeviceStorageContext.createDeviceProtectedContext(context);
    }

    public static int getColor(Context context, int i) {
        return ContextServices.getColor(context, i);
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        return ThemedColors.getColorStateList(context.getResources(), i, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int i) {
        return DrawableLoader.getDrawable(context, i);
    }

    public static File[] getExternalCacheDirs(Context context) {
        return ExternalDirs.getExternalCacheDirs(context);
    }

    public static File[] getExternalFilesDirs(Context context, String str) {
        return ExternalDirs.getExternalFilesDirs(context, str);
    }

    public static Object getSystemService(Context context, Class cls) {
        return ContextServices.getSystemService(context, cls);
    }

    public static boolean startActivities(Context context, Intent[] intentArr, Bundle bundle) {
        ActivityLauncher.startActivities(context, intentArr, bundle);
        return true;
    }

    public static void startActivity(Context context, Intent intent, Bundle bundle) {
        ActivityLauncher.startActivity(context, intent, bundle);
    }
}
