/*
 * Receives plugin-update, screen-on and user-foreground broadcasts on behalf of a
 * MiuiPluginService held through a weak reference. An update result arrives as "package:version"
 * in the UPDATED_INFO extra. For the Bluetooth or Settings package, the receiver cancels that
 * package's pending handler message, cleans up its plugins, and then shows a failure toast or
 * opens the alert activity. A screen-on broadcast may start a new version-info download. A
 * foreground-user switch runs the service's version check again through onStartCommand.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import app.bluetooth.plugin.ProvisionUtil2;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.R;

import java.lang.ref.WeakReference;

class PluginUpdatedReceiver extends BroadcastReceiver {
    private final String TAG;
    private final boolean enabled;
    /**
     * Weak so the receiver does not keep the service alive. Each handler below logs and returns
     * when the reference has been cleared.
     */
    private WeakReference serviceRef;

    public PluginUpdatedReceiver(MiuiPluginService miuiPluginService) {
        this.TAG = "MiuiBT-PluginUpdatedReceiver";
        this.enabled = true;
        this.serviceRef = new WeakReference(miuiPluginService);
    }

    /**
     * Joins the two failure strings with a space. It posts the text in a ToastBuilderRunnable to
     * the main looper, so the work runs on the main thread whichever thread calls this method. A
     * null context does nothing.
     */
    public static void showUnknownVersionToast(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.plugin_update_failed));
        sb.append(" ");
        sb.append(context.getString(R.string.plugin_install_failed));
        new Handler(Looper.getMainLooper()).post(new ToastBuilderRunnable(context, sb));
    }

    private void handleUpdatedInfo(Context context, String updateInfo) {
        MiuiPluginService miuiPluginService = (MiuiPluginService) this.serviceRef.get();
        if (miuiPluginService == null) {
            Log.e(this.TAG, "receivePluginsUpdated MiuiPluginService get null!");
            return;
        }
        Log.i(this.TAG, "PluginUpdatedReceiver get update info:" + updateInfo);
        if (updateInfo != null) {
            // String.split drops trailing empty parts. "com.xiaomi.bluetooth:Unknown" gives two
            // parts, but "com.xiaomi.bluetooth:" gives one and "a:b:c" gives three, and both of
            // those fall through to the unexpected-info log below.
            String[] split = updateInfo.split(":");
            if (split != null && split.length == 2) {
                if (split[0].equals("com.xiaomi.bluetooth")) {
                    Log.i(this.TAG, "PluginUpdatedReceiver bluetooth plugins update to " + split[1]);
                    // Removes this package's pending message (101 here, 100 for Settings) before
                    // cleanup, so the handler does not act on the package after its update result
                    // has arrived.
                    if (MiuiPluginService.getHandler(miuiPluginService) != null) {
                        MiuiPluginService.getHandler(miuiPluginService).removeMessages(101);
                    }
                    MiuiPluginService.getPluginManager(miuiPluginService).cleanUp("com.xiaomi.bluetooth");
                    if ("Unknown".equals(split[1])) {
                        showUnknownVersionToast(context);
                        return;
                    } else if (!MiuiPluginService.callIsTaskUpdating(miuiPluginService)) {
                        if ("Same version".equals(split[1])) {
                            showAlertDialog(context);
                            return;
                        } else {
                            showAlertDialog(context);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (split[0].equals("com.android.settings")) {
                    Log.i(this.TAG, "PluginUpdatedReceiver settings plugins update to " + split[1]);
                    if (MiuiPluginService.getHandler(miuiPluginService) != null) {
                        MiuiPluginService.getHandler(miuiPluginService).removeMessages(100);
                    }
                    MiuiPluginService.getPluginManager(miuiPluginService).cleanUp("com.android.settings");
                    if ("Unknown".equals(split[1])) {
                        showUnknownVersionToast(context);
                        return;
                    } else if (!MiuiPluginService.callIsTaskUpdating(miuiPluginService)) {
                        if ("Same version".equals(split[1])) {
                            showAlertDialog(context);
                            return;
                        } else {
                            showAlertDialog(context);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // Package names other than the two handled here are dropped without a log.
                    return;
                }
            }
            Log.e(this.TAG, "PluginUpdatedReceiver get unexpected update_info : " + updateInfo);
            return;
        }
        Log.e(this.TAG, "PluginUpdatedReceiver get unexpected update_info : " + updateInfo);
    }

    private void onScreenOn(Context context) {
        MiuiPluginService miuiPluginService = (MiuiPluginService) this.serviceRef.get();
        if (miuiPluginService == null) {
            Log.e(this.TAG, "receiveScreenOn MiuiPluginService get null!");
            return;
        }
        // Worked example: with a last download at 0 ms, a screen-on at 864000000 ms still returns
        // because the test is >=. From 864000001 ms on, it continues only if the network is
        // connected, no update is in progress and ProvisionUtil2 reports the device ready.
        long currentTimeMillis = System.currentTimeMillis();
        Log.i(this.TAG, "ACTION_SCREEN_ON current_time = " + currentTimeMillis + " mLastDownloadTime = " + MiuiPluginService.getLastDownloadTime(miuiPluginService));
        // Only download version info again when the last download is more than ten days old.
        if (MiuiPluginService.getLastDownloadTime(miuiPluginService) + 864000000L >= currentTimeMillis || !miuiPluginService.isNetworkConnected() || MiuiPluginService.isUpdatingFlag(miuiPluginService)) {
            return;
        }
        if (ProvisionUtil2.isReady(context)) {
            MiuiPluginService.callDownloadVersionInfo(miuiPluginService);
        }
    }

    private void onUserForeground() {
        MiuiPluginService miuiPluginService = (MiuiPluginService) this.serviceRef.get();
        if (miuiPluginService == null) {
            Log.e(this.TAG, "receiveUserForeground MiuiPluginService get null!");
            return;
        }
        Log.i(this.TAG, "ACTION_USER_FOREGROUND pro_user_id:" + ProvisionUtil2.getProcessUserId() + " cur_user_id:" + ProvisionUtil2.getForegroundUserId());
        // Sends the check into the service's own command path with flags 0 and the service's
        // stored start id. The action string is passed exactly as written.
        miuiPluginService.onStartCommand(new Intent("com.xiaomi.bluetooth.CHECK_VERISON_INFO"), 0, MiuiPluginService.getStartId(miuiPluginService));
    }

    private void showAlertDialog(Context context) {
        Intent intent = new Intent(context, MiuiUpdatePluginsAlertActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TASK clears
        // the existing task before the alert starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            // The found-new-plugins setting is reset before the launch, inside the same try. If
            // putInt throws, the activity is not started and the failure is only logged.
            Settings.Global.putInt(context.getContentResolver(), Constants.versionKey + "mi_bt_found_new_plugins", 0);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(this.TAG, "showAlertDialog: Exception " + e);
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(this.TAG, "PluginUpdatedReceiver receive action: " + action);
        // This check comes first, so all three actions are ignored while the plugin update service
        // is running.
        if (Constants.gPluginUpdateServiceRunning) {
            Log.e(this.TAG, "onReceive plugin update service is running, ignore action:" + action + ". Plugins should be updated by plugin update service.");
        } else if ("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED".equals(action)) {
            handleUpdatedInfo(context, intent.getStringExtra("UPDATED_INFO"));
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
            onScreenOn(context);
        } else if ("android.intent.action.USER_FOREGROUND".equals(action)) {
            onUserForeground();
        }
    }
}
