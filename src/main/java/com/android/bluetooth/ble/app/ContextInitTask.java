/*
 * Runnable that calls ScannedDeviceCache.save with the context captured at construction, on
 * whatever thread runs it.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

class ContextInitTask implements Runnable {
    final Context context;

    ContextInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ScannedDeviceCache.save(context);
    }
}
