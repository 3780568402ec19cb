/*
 * Runnable that starts a foreground service with the stored intent, using the application context
 * held statically by NearbyScanConfigManager; the scan info supplies only the package name for the
 * log line.
 */
package com.android.bluetooth.ble.app;

import android.content.Intent;
import android.util.Log;

class NearbyScanStartTask implements Runnable {
    final NearbyScanConfigManager manager;
    final Intent intent;
    final MiuiNearbyScanInfoV2 scanInfo;

    NearbyScanStartTask(NearbyScanConfigManager manager, Intent intent, MiuiNearbyScanInfoV2 miuiNearbyScanInfoV2) {
        this.manager = manager;
        this.intent = intent;
        this.scanInfo = miuiNearbyScanInfoV2;
    }

    @Override
    public void run() {
        // Needs the static application context to be set before the task runs.
        NearbyScanConfigManager.getAppContext().startForegroundService(intent);
        Log.d("MiuiNearbyScanConfigManager", "startForegroundService" + scanInfo.getPackageName());
    }
}
