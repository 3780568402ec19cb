/*
 * Shows a toast with the given text, using the controller's activity as the context.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final FirmwareUpdateController2 controller;
    final String message;

    ToastRunnable(FirmwareUpdateController2 controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(FirmwareUpdateController2.getActivity(controller), message, 0).show();
    }
}
