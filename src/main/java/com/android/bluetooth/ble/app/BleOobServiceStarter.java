/*
 * Runnable that starts the OOB helper service unconditionally, with no settings check.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.ble.oob.BleOobHelperService;

class BleOobServiceStarter implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;

    BleOobServiceStarter(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            this.context.startService(new Intent(this.context, BleOobHelperService.class));
        } catch (Exception e) {
            // A failed start, such as the platform refusing a background service start, is only
            // logged and never retried.
            Log.e("MiuiBleAppReceiver", "startBleOobService: Exception " + e);
        }
    }
}
