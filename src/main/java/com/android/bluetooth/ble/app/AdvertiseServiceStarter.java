/*
 * Runnable that starts the BLE advertise service only when either of two global settings is
 * enabled, reading both settings fresh each time it runs.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService;

class AdvertiseServiceStarter implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;

    AdvertiseServiceStarter(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Settings.Global.getInt returns the default 0 when a key is absent, so an unset
            // setting counts as disabled.
            int fcM = Settings.Global.getInt(this.context.getContentResolver(), "mi_fc_multiconnect", 0);
            int callReminderEnable = Settings.Global.getInt(this.context.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
            Log.v("MiuiBleAppReceiver", "startAdvertisingService: callReminderEnable = " + callReminderEnable);
            // Only the exact value 1 enables the start; a stored 2 or -1 leaves the service
            // unstarted.
            if (fcM == 1 || callReminderEnable == 1) {
                this.context.startService(new Intent(this.context, MiuiBleAdvertiseService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
