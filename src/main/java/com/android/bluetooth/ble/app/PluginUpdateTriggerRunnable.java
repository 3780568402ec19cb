package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcasts a plugin update check request that carries the trigger type and both settings version
 * strings.
 */
class PluginUpdateTriggerRunnable implements Runnable {
    final MiuiBleAppReceiver receiver;
    final int triggerType;
    final String settingsVersion;
    final String settingsMiuixVersion;
    final Context context;

    PluginUpdateTriggerRunnable(MiuiBleAppReceiver receiver, int triggerType, String settingsVersion, String settingsMiuixVersion, Context context) {
        this.receiver = receiver;
        this.triggerType = triggerType;
        this.settingsVersion = settingsVersion;
        this.settingsMiuixVersion = settingsMiuixVersion;
        this.context = context;
    }

    @Override
    public void run() {
        // Nothing is sent while the global running flag is set.
        if (Constants.gPluginUpdateServiceRunning) {
            return;
        }
        try {
            Log.i("MiuiBleAppReceiver", "1 using base plugin update service.");
            Intent baseIntent = new Intent();
            baseIntent.setAction("com.xiaomi.bluetooth.UPDATE_PLUGINS");
            baseIntent.putExtra("CHECK_TRIGGER", triggerType);
            baseIntent.putExtra("SETTINGS_VERSION", settingsVersion);
            baseIntent.putExtra("SETTINGS_MIUIX_VERSION", settingsMiuixVersion);
            // The explicit package limits delivery to receivers in that one package.
            baseIntent.setPackage("com.xiaomi.bluetooth");
            context.sendBroadcast(baseIntent);
        } catch (Exception ex) {
            Log.e("MiuiBleAppReceiver", "startService: Exception " + ex);
        }
    }
}
