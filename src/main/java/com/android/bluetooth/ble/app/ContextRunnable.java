/*
 * Wraps a Context in a Runnable whose run passes it to ScannedDeviceCache.loadFromConfig2.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

class ContextRunnable implements Runnable {
    final Context context;
    ContextRunnable(Context context) {
        this.context = context;
    }
    @Override
    public void run() {
        ScannedDeviceCache.loadFromConfig2(this.context);
    }
}
