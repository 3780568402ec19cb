/*
 * Runnable that starts a foreground service from the given intent through the scan manager's
 * context, then logs the target's package.
 */
package com.android.bluetooth.ble.app;

import android.content.Intent;
import android.util.Log;

class ForegroundServiceStarter implements Runnable {
    final AppScanManager manager;
    final Intent intent;
    final ScanTarget info;

    ForegroundServiceStarter(AppScanManager manager, Intent intent, ScanTarget info) {
        this.manager = manager;
        this.intent = intent;
        this.info = info;
    }

    @Override
    public void run() {
        // The started service must call startForeground promptly, as the platform requires after
        // this call.
        AppScanManager.getContext(this.manager).startForegroundService(this.intent);
        Log.d("MiuiThirdPartAppScanManager", "startForegroundService : " + info.packageName);
    }
}
