/*
 * Shows the stored message as a short toast through the handler's context, so it must run on a
 * thread with a Looper, which Toast.makeText requires.
 */
package com.android.bluetooth.ble.app.headset;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final BluetoothHeadsetHandler handler;
    final String message;

    ShowToastRunnable(BluetoothHeadsetHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    /**
     * Uses the application context. A duration of 0 is Toast.LENGTH_SHORT.
     */
    public void run() {
        Toast.makeText(handler.context.getApplicationContext(), message, 0).show();
    }
}
