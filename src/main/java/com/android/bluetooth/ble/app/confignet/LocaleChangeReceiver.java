/*
 * Empties the download manager's device-name cache whenever the system locale changes, so names
 * cached in the old language are not reused. Exceptions from clearing it are printed and ignored.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LocaleChangeReceiver extends BroadcastReceiver {
    final MiuiConfigNetDownloadManager manager;

    LocaleChangeReceiver(MiuiConfigNetDownloadManager manager) {
        super();
        this.manager = manager;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            Log.d("MiuiConfigNetDownloadManager", "language changed");
            try {
                MiuiConfigNetDownloadManager.getDeviceNameMap(this.manager).clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
