package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards a refresh request only while the plugin update service is flagged running. Otherwise it
 * does nothing.
 */
class RefreshVersionInfoRunnable implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;

    RefreshVersionInfoRunnable(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        if (Constants.gPluginUpdateServiceRunning) {
            Log.i("MiuiBleAppReceiver", "forwardRefreshAction...");
            Intent miuiIntent = new Intent("com.xiaomi.bluetooth.REFRESH_VERSION_INFO");
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(miuiIntent,
                                  "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
        }
    }
}
