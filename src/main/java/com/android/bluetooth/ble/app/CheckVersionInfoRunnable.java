/*
 * Runnable that sends one broadcast asking for bluetooth plugin version info, unless the global
 * flag `Constants.gPluginUpdateServiceRunning` is set. The `refreshVersion` flag fixed at
 * construction picks the refresh action over the check action. Any exception thrown while building
 * or sending the intent is logged, not rethrown.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CheckVersionInfoRunnable implements Runnable {
    final MiuiBleAppReceiver receiver;
    final boolean refreshVersion;
    final Context context;

    CheckVersionInfoRunnable(MiuiBleAppReceiver receiver, boolean refreshVersion, Context context) {
        this.receiver = receiver;
        this.refreshVersion = refreshVersion;
        this.context = context;
    }

    @Override
    public void run() {
        // When the update service is marked running, nothing is sent.
        if (Constants.gPluginUpdateServiceRunning) {
            return;
        }
        try {
            Log.i("MiuiBleAppReceiver", "2 using base plugin update service.");
            Intent baseIntent = new Intent();
            if (refreshVersion) {
                baseIntent.setAction("com.xiaomi.bluetooth.REFRESH_VERSION_INFO");
            } else {
                baseIntent.setAction("com.xiaomi.bluetooth.CHECK_VERISON_INFO");
            }
            // Setting the package makes the broadcast explicit, so only receivers in that one
            // package get it.
            baseIntent.setPackage("com.xiaomi.bluetooth");
            context.sendBroadcast(baseIntent);
        } catch (Exception ex) {
            Log.e("MiuiBleAppReceiver", "startService: Exception " + ex);
        }
    }
}
