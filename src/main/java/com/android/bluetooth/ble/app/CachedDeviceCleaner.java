/*
 * Prunes the cached headset ID preferences against the adapter's bonded devices, and runs as a
 * Runnable on the fast-connect service.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import storage.SharedPrefsUtils;

import java.util.Set;

class CachedDeviceCleaner implements Runnable {
    final MiuiFastConnectService service;

    CachedDeviceCleaner(MiuiFastConnectService miuiFastConnectService) {
        this.service = miuiFastConnectService;
    }

    @Override // java.lang.Runnable
    public void run() {
        Set<BluetoothDevice> bondedDevices = MiuiFastConnectService.getBluetoothAdapter(this.service).getBondedDevices();
        // A null or empty bonded set sends control to the full clear below.
        if (bondedDevices != null && !bondedDevices.isEmpty()) {
            // The empty loop body is intended: removeUnbondedCache is called again each time its
            // result is non-empty, and the loop stops once it returns null or an empty string.
            do {
            } while (!TextUtils.isEmpty(SharedPrefsUtils.removeUnbondedCache(MiuiFastConnectService.getServiceContext(this.service), "HEADSET_DEVICE_ID_INFO")));
            return;
        }
        Log.d("MiuiFastConnectService", "remove all from local cached");
        SharedPrefsUtils.clearPreferences(MiuiFastConnectService.getServiceContext(this.service), "HEADSET_DEVICE_ID_INFO");
    }
}
