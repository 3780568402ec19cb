/*
 * When run, starts ScannedDeviceCache.loadAsync with the service given at construction.
 */
package com.android.bluetooth.ble.app;

class MiBleServiceRunnable implements Runnable {
    final MiBleDeviceManagerService service;

    MiBleServiceRunnable(MiBleDeviceManagerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ScannedDeviceCache.loadAsync(this.service);
    }
}
