/*
 * Sends a plugin version check as a broadcast from a background thread. The route depends on
 * Constants.gPluginUpdateServiceRunning. When it is set, a version-check action goes to the
 * current user with a receiver permission. Otherwise, an update action is broadcast. Both intents
 * carry the trigger and the two version strings and target the same package.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;

class UpdateCheckRunnable implements Runnable {
    final Context context;
    final UpdateFragment fragment;
    /**
     * Passed through as the CHECK_TRIGGER extra. The callers shown pass 0.
     */
    final int trigger;
    final String settingsVersion;
    final String miuixVersion;

    UpdateCheckRunnable(UpdateFragment fragment, int i, String str, String str2, Context context2) {
        this.fragment = fragment;
        this.trigger = i;
        this.settingsVersion = str;
        this.miuixVersion = str2;
        this.context = context2;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (Constants.gPluginUpdateServiceRunning) {
            Log.i("MiuiBluetoothUpdateFragment", "using plugin update service.");
            Intent intent = new Intent("miui.bluetooth.PLUGIN_VERSION_CHECK");
            intent.putExtra("CHECK_TRIGGER", this.trigger);
            intent.putExtra("SETTINGS_VERSION", this.settingsVersion);
            intent.putExtra("SETTINGS_MIUIX_VERSION", this.miuixVersion);
            intent.setPackage("com.xiaomi.bluetooth");
            // Only receivers that hold the Bluetooth permission for the current user get this
            // intent. This path has no try block, so an exception here ends the thread.
            this.context.sendBroadcastAsUser(intent, UserHandle.CURRENT, "android.permission.BLUETOOTH");
            return;
        }
        try {
            Log.i("MiuiBluetoothUpdateFragment", "using base update service.");
            Intent intent2 = new Intent();
            intent2.setAction("com.xiaomi.bluetooth.UPDATE_PLUGINS");
            intent2.putExtra("CHECK_TRIGGER", this.trigger);
            intent2.putExtra("SETTINGS_VERSION", this.settingsVersion);
            intent2.putExtra("SETTINGS_MIUIX_VERSION", this.miuixVersion);
            intent2.setPackage("com.xiaomi.bluetooth");
            // Sent without a receiver permission and for the caller's own user. Failures are
            // logged.
            this.context.sendBroadcast(intent2);
        } catch (Exception e) {
            Log.e("MiuiBluetoothUpdateFragment", "startService: Exception " + e);
        }
    }
}
