/*
 * A Runnable that sends one broadcast asking for version info: a refresh action when refresh is
 * true, otherwise a check action. Exceptions from sending are logged, not thrown, so the thread
 * running it keeps going.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PluginUpdateBroadcastTask implements Runnable {
    final boolean refresh;
    final Context context;

    PluginUpdateBroadcastTask(boolean refresh, Context context) {
        this.refresh = refresh;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Log.i("MiuiPluginService", "startBasePluginUpdateService in thread: refresh = " + this.refresh);
            // The intent names no package or component, so any receiver registered for the action
            // may get it.
            Intent intent = new Intent();

            if (this.refresh) {
                intent.setAction("com.xiaomi.bluetooth.REFRESH_VERSION_INFO");
            } else {
                intent.setAction("com.xiaomi.bluetooth.CHECK_VERISON_INFO");
            }
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("MiuiPluginService", "startBasePluginUpdateService: Exception " + e);
        }
    }
}
