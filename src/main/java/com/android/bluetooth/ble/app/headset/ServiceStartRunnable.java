/*
 * When run, turns the service's phone capability on by always passing true; an exception from the
 * update is caught and printed rather than reaching the running thread.
 */
package com.android.bluetooth.ble.app.headset;

class ServiceStartRunnable implements Runnable {
    final BluetoothHeadsetService service;

    ServiceStartRunnable(BluetoothHeadsetService service2) {
        this.service = service2;
    }

    public void run() {
        try {
            BluetoothHeadsetService.getPhoneCapability(this.service).updateCapability(this.service.getApplicationContext(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
