/*
 * Reconciles cached device preferences with the adapter's bonded devices and reports each removed
 * id to the handler.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import storage.SharedPrefsUtils;

class SyncDeviceRunnable implements Runnable {
    final BluetoothHeadsetHandler handler;

    SyncDeviceRunnable(BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.handler = bluetoothHeadsetHandler;
    }

    public void run() {
        Set<BluetoothDevice> bondedDevices = handler.mBluetoothAdapter.getBondedDevices();
        // With a null or empty bonded set, both preference files are cleared outright and the
        // handler is called with an empty id, instead of pruning entry by entry.
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("FragmentHandler", "remove all from local cached");
            SharedPrefsUtils.clearPreferences(handler.context, "DeviceIdCached");
            SharedPrefsUtils.clearPreferences(handler.context, "device_classify");
            handler.handleRemovedDeviceId("");
            handler.refreshDeviceInfo("");
            return;
        }
        SharedPrefsUtils.removeUnbondedDevices(handler.context, "device_classify");
        String uid;
        // removeUnbondedCache is called repeatedly, and each non-empty id it returns is passed to
        // handleRemovedDeviceId; the loop ends only on a null or empty result.
        do {
            uid = SharedPrefsUtils.removeUnbondedCache(handler.context, "DeviceIdCached");
            if (!TextUtils.isEmpty(uid)) {
                handler.handleRemovedDeviceId(uid);
            }
        } while (!TextUtils.isEmpty(uid));
    }
}
