/*
 * Runnable that starts the BLE OTA service from the stored context each time it runs. Any
 * exception thrown by startService is caught and logged, so a failed start never propagates out of
 * run.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.bluetooth.ble.app.mihandle.MiuiBleOTAService;

class BleOtaServiceStarter implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;
    BleOtaServiceStarter(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context  = context;
    }

    @Override
    public void run() {

        try {
            Log.d("MiuiBleAppReceiver", "start Ble OTA service");
            Intent service = new Intent(this.context, MiuiBleOTAService.class);
            this.context.startService(service);
        } catch (Exception e) {
            Log.e("MiuiBleAppReceiver", "start BleOTAService: Exception " + e);
        }
    }
}
