/*
 * Runnable that, when run, calls onStop on the device it was given at construction.
 */
package com.android.bluetooth.ble.app;

class QueueRunnable implements Runnable {
    final AbsBleDevice device;

    QueueRunnable(final AbsBleDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        this.device.onStop();
    }
}
