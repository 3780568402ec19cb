package com.android.bluetooth.ble.app.headset;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final BluetoothHeadsetHandler handler;
    final String message;

    ShowToastRunnable(BluetoothHeadsetHandler bluetoothHeadsetHandler, String str) {
        this.handler = bluetoothHeadsetHandler;
        this.message = str;
    }

    /**
     * Uses the application context. A duration of 0 is Toast.LENGTH_SHORT.
     */
    public void run() {
        Toast.makeText(handler.context.getApplicationContext(), message, 0).show();
    }
}
