/*
 * A Runnable that calls onStart on its AbsBleDevice, letting onStart be posted or run later as a
 * task.
 */
package com.android.bluetooth.ble.app;

class OwnerRunnable implements Runnable {
    final AbsBleDevice owner;

    OwnerRunnable(AbsBleDevice absBleDevice) {
        this.owner = absBleDevice;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.onStart();
    }

}
