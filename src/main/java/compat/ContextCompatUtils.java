/*
 * Gives one public entry point for Context lookups and launches. Each static method hands its
 * arguments to a small package-private helper, or to ThemedColors, which calls the matching
 * Context method directly, so callers never use those helpers themselves. The only method that
 * calls Context itself is checkSelfPermission. No method here keeps state between calls.
 */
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

    // Checks the permission for this process's own pid and uid, so the result is
    // PERMISSION_GRANTED or PERMISSION_DENIED for the running app. A null permission is rejected
    // by NullChecks before the platform call.
    public static int checkSelfPermission(Context context, String permission) {
        NullChecks.checkNotNull(permission, "permission");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Context getDeviceProtectedContext(Context context) {
        return DeviceStorageContext.createDeviceProtectedContext(context);
    }

    public static int getColor(Context context, int id) {
        return ContextServices.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        // Unlike the other lookups, state lists go through ThemedColors with the context's
        // resources and theme, so theme-dependent values resolve against this context's theme.
        return ThemedColors.getColorStateList(context.getResources(), id, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int id) {
        return DrawableLoader.getDrawable(context, id);
    }

    public static File[] getExternalCacheDirs(Context context) {
        return ExternalDirs.getExternalCacheDirs(context);
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return ExternalDirs.getExternalFilesDirs(context, type);
    }

    public static Object getSystemService(Context context, Class cls) {
        return ContextServices.getSystemService(context, cls);
    }

    // Always returns true once the launch call returns; a failed launch shows up only as an
    // exception from the platform call.
    public static boolean startActivities(Context context, Intent[] intentArr, Bundle bundle) {
        ActivityLauncher.startActivities(context, intentArr, bundle);
        return true;
    }

    public static void startActivity(Context context, Intent intent, Bundle bundle) {
        ActivityLauncher.startActivity(context, intent, bundle);
    }
}
