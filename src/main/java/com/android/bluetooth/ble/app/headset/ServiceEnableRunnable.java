/*
 * When run, passes a fixed enabled flag to the service's phone capability update; there is no try
 * block, so an exception reaches the thread that runs it.
 */
package com.android.bluetooth.ble.app.headset;

class ServiceEnableRunnable implements Runnable {
    final boolean enabled;
    final BluetoothHeadsetService service;

    ServiceEnableRunnable(BluetoothHeadsetService service2, boolean enabled2) {
        this.service = service2;
        this.enabled = enabled2;
    }

    public void run() {
        BluetoothHeadsetService.getPhoneCapability(this.service).updateCapability(this.service.getApplicationContext(), this.enabled);
    }
}
