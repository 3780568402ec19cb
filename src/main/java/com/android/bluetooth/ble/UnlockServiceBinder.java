/*
 * Lets permitted callers read or store a per-device RSSI threshold and switch a special unlock
 * watch on or off, with the work done by static helpers on BluetoothUnlockService. The strong
 * service reference supplies the package manager for the permission check, and the weakly held
 * instance is the one passed to the helpers. getVersion answers without any check.
 */
package com.android.bluetooth.ble;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.UnlockServiceStub;

import java.lang.ref.WeakReference;

import unlock.UnlockPropertyV2;

/**
 * Both calls first require unlockManager.checkPermission for the package manager. The service itself is
 * held only weakly.
 */
class UnlockServiceBinder extends UnlockServiceStub {
    /**
     * Stays null when the constructor gets a null service, which configRssi reports as
     * Integer.MIN_VALUE.
     */
    private WeakReference serviceRef = null;
    /**
     * Held strongly, so the permission check can still run after the weakly held instance has been
     * collected.
     */
    final BluetoothUnlockService service;

    /**
     * The two arguments may be different objects: the first is kept strongly and the second only
     * weakly.
     */
    public UnlockServiceBinder(BluetoothUnlockService bluetoothUnlockService, BluetoothUnlockService service) {
        this.service = bluetoothUnlockService;
        if (service != null) {
            this.serviceRef = new WeakReference(service);
        }
    }

    @Override
    public int configRssi(String device, int rssi, boolean isPut) {
        // Results are Integer.MIN_VALUE for a missing service or empty device, -1 when the
        // permission check fails, -70 for any exception, and otherwise the helper's threshold.
        try {
            BluetoothUnlockService service;
            PackageManager pm = this.service.getPackageManager();
            if (this.service.unlockManager.checkPermission(pm)) {
                WeakReference weakReference = this.serviceRef;
                if (weakReference == null) {
                    Log.d("BluetoothUnlockBleService", "service is null");
                    return Integer.MIN_VALUE;
                }
                service = (BluetoothUnlockService) weakReference.get();
                if (service == null) {
                    Log.d("BluetoothUnlockBleService", "get service is null");
                    return Integer.MIN_VALUE;
                }
                Log.d("BluetoothUnlockBleService", "app configRssi");
                int threshold;
                // TextUtils.isEmpty covers both null and the empty string, so either returns
                // Integer.MIN_VALUE without touching stored thresholds.
                if (TextUtils.isEmpty(device)) {
                    Log.d("BluetoothUnlockBleService", "config rssi  for null device");
                    threshold = Integer.MIN_VALUE;
                } else {
                    Log.d("BluetoothUnlockBleService", "config rssi  " + device + rssi + " " + isPut);
                    // isPut stores the threshold. Otherwise the stored threshold is only read.
                    if (isPut) {
                        // The live RSSI in UnlockPropertyV2 is updated only when the device is the
                        // one it currently tracks.
                        if (device.equals(UnlockPropertyV2.getAddress())) {
                            UnlockPropertyV2.setCurrentRssi(rssi);
                        }
                        // Whatever the helper returns is passed straight back as the result.
                        threshold = BluetoothUnlockService.setRssiThreshold(service, device, rssi);
                    } else {
                        threshold = BluetoothUnlockService.getRssiThreshold(service, device);
                    }
                }
                return threshold;
            }
            Log.e("BluetoothUnlockBleService", "miui forbid");
            return -1;
        } catch (Exception e) {
            Log.e("BluetoothUnlockBleService", "error " + e);
            return -70;
        }
    }

    @Override
    public boolean setSpecialWatch(String deviceAddress, boolean enable) {
        PackageManager pm = this.service.getPackageManager();
        if (this.service.unlockManager.checkPermission(pm)) {
            // The weakly held service is read only after the permission check passes, and a
            // collected service gives false.
            BluetoothUnlockService service = (BluetoothUnlockService) this.serviceRef.get();
            if (service != null) {
                return BluetoothUnlockService.setGlobalUnlockWatch(service, service, deviceAddress, enable);
            }
            Log.d("BluetoothUnlockBleService", "get service is null");
            return false;
        }
        Log.e("BluetoothUnlockBleService", "miui forbid");
        return false;
    }

    @Override
    public int getVersion() {
        try {
            Log.d("BluetoothUnlockBleService", "app getVersion");
            // Needs no permission check and always reports version 1.
            return 1;
        } catch (Exception e) {
            Log.e("BluetoothUnlockBleService", "error to getVersion" + e);
            return -1;
        }
    }
}
