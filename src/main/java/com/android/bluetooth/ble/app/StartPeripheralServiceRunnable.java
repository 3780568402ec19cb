/*
 * Runnable that brings up the peripheral connection service when the global preload-feature
 * setting is enabled. It starts the service if no instance exists. If an instance exists, it tells
 * that instance Bluetooth is on.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionService;

class StartPeripheralServiceRunnable implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;

    StartPeripheralServiceRunnable(MiuiBleAppReceiver receiver, Context context) {
        this.receiver=receiver;
        this.context=context;
    }


    public void run() {
        try {
            // The setting key is Constants.versionKey followed by a fixed suffix.
            String preloadFeature = Constants.versionKey + "settings_preload_feature";
            // A missing setting reads as 1, so the feature counts as enabled unless it is set
            // otherwise.
            int peripheralEnabled = Settings.Global.getInt(this.context.getContentResolver(), preloadFeature, 1);
            if (peripheralEnabled == 1) {
                MiuiPeripheralConnectionService mpcs = MiuiPeripheralConnectionService.getInstance();
                // With no running instance, the service is started by an explicit intent;
                // otherwise the existing instance is notified.
                if (mpcs == null) {
                    Intent serviceIntent = new Intent(this.context, MiuiPeripheralConnectionService.class);
                    this.context.startService(serviceIntent);
                } else {
                    mpcs.notifyBluetoothOn();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the runnable ends without retrying.
            Log.e("MiuiBleAppReceiver", "startPeripheralConnectionService: Exception " + e);
        }
    }
}
