/*
 * Sends device icon updates, and requests to show or hide a strong toast, to the system status
 * bar. An icon update is a ContentValues update to a content provider, built from a
 * ConnectionStatus, with a process-wide binder token optionally attached. Toasts go through
 * StatusBarManager's setStatus method, looked up by reflection, with a bundle naming the caller's
 * package and the action. The exceptions caught in these calls are dropped, so callers get no
 * error signal.
 */
package com.xiaomi.dist.statusbar;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.android.bluetooth.ble.app.StatusBarGuideParams;

import java.util.Objects;

public class StatusBarController {
    public static final String CATEGORY_CHARGE = "charge";
    public static final String CATEGORY_TEXT_BITMAP = "text_bitmap";
    public static final String CATEGORY_TEXT_BITMAP_INTENT = "text_bitmap_intent";
    public static final String CATEGORY_VIDEO_BITMAP_INTENT = "video_bitmap_intent";
    public static final String CATEGORY_VIDEO_TEXT = "video_text";
    public static final String CATEGORY_VIDEO_TEXT_TEXT_VIDEO = "video_text_text_video";
    /**
     * Applied by showStrongToast when the given duration is zero or negative.
     */
    public static final long DEFAULT_DURATION = 10000;
    private static final String HIDE_STRONG_TOAST = "hide_strong_toast";

    public static final long PROMPT_DURATION = 3000;
    private static final String SHOW_DEFAULT_STRONG_TOAST = "show_custom_strong_toast";
    /**
     * One static token shared by every controller in the process, so all icon updates that attach
     * it carry the same binder.
     */
    private static final IBinder sToken = new Binder();
    private final Context mContext;
    private final StatusBarManager mStatusBarManager;

    /**
     * The status bar system service is fetched by its string name. The application context is kept
     * for provider calls and the package name.
     */
    @SuppressLint({"WrongConstant"})
    public StatusBarController(Context context) {
        Objects.requireNonNull(context);
        this.mContext = context.getApplicationContext();
        this.mStatusBarManager = (StatusBarManager) context.getSystemService("statusbar");
    }

    /**
     * Asks the status bar to hide the strong toast for this package. Nothing is returned, and any
     * failure is caught silently.
     */
    public void hideStrongToast() {
        Bundle bundle = new Bundle();
        bundle.putString("package_name", this.mContext.getPackageName());
        bundle.putString("status_bar_strong_toast", HIDE_STRONG_TOAST);
        try {
            // setStatus is a hidden StatusBarManager API, so it is reached by reflection.
            StatusBarManager.class.getMethod("setStatus", Integer.TYPE, String.class, Bundle.class).invoke(this.mStatusBarManager, 1, "strong_toast_action", bundle);
        } catch (Exception e) {
        }
    }

    public void updateDeviceIcon(ConnectionStatus connectionStatus) {
        updateDeviceIcon(connectionStatus, true);
    }

    public void showStrongToast(@StatusBarController$ToastCategory String category, StatusBarGuideParams statusBarGuideParams, long duration) {
        showStrongToast(category, statusBarGuideParams, null, duration);
    }

    /**
     * When attachToken is true, the shared binder is put under "token"; when false, a null string
     * goes under the same key, so the key is present either way. Only NullPointerException and
     * IllegalArgumentException from the update are caught.
     */
    public void updateDeviceIcon(ConnectionStatus connectionStatus, boolean attachToken) {
        Objects.requireNonNull(connectionStatus);
        Uri uri = Uri.parse("content://com.xiaomi.lyra/conn_status");
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", connectionStatus.deviceId);
        contentValues.put("device_name", connectionStatus.deviceName);
        contentValues.put("device_type", Integer.valueOf(connectionStatus.deviceType));
        contentValues.put("device_type_name", connectionStatus.deviceTypeName);
        contentValues.put("status", Integer.valueOf(connectionStatus.status));
        contentValues.put("tag", connectionStatus.tag);
        Bundle bundle = new Bundle();
        if (attachToken) {
            bundle.putBinder("token", sToken);
        } else {
            bundle.putString("token", null);
        }
        try {
            this.mContext.getContentResolver().update(uri, contentValues, bundle);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
    }

    /**
     * category and params must be non-null, and the params travel as their toString form. The
     * intent is added under "target" only when one is given. A duration of 0 or less becomes
     * 10000, so showStrongToast(c, p, 0) sends 10000.
     */
    public void showStrongToast(@StatusBarController$ToastCategory String category, StatusBarGuideParams statusBarGuideParams, PendingIntent pendingIntent, long duration) {
        Objects.requireNonNull(category);
        Objects.requireNonNull(statusBarGuideParams);
        Bundle bundle = new Bundle();
        bundle.putString("strong_toast_category", category);
        if (pendingIntent != null) {
            bundle.putParcelable("target", pendingIntent);
        }
        if (duration <= 0) {
            duration = 10000;
        }
        bundle.putLong("duration", duration);
        bundle.putString("param", statusBarGuideParams.toString());
        bundle.putString("package_name", this.mContext.getPackageName());
        bundle.putString("status_bar_strong_toast", SHOW_DEFAULT_STRONG_TOAST);
        try {
            // The same reflective setStatus call as hideStrongToast; only the action string in the
            // bundle differs, and any exception is swallowed.
            StatusBarManager.class.getMethod("setStatus", Integer.TYPE, String.class, Bundle.class).invoke(this.mStatusBarManager, 1, "strong_toast_action", bundle);
        } catch (Exception e) {
        }
    }
}
