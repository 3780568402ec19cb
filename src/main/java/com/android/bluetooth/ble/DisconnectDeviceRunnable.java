/*
 * Removes the manager's pending connect timeout under the connect lock, then asks the peripheral
 * to cancel its connection outside the lock.
 */
package com.android.bluetooth.ble;

import android.util.Log;

class DisconnectDeviceRunnable implements Runnable {
    final BleConnectionManager manager;
    final GattPeripheral device;

    DisconnectDeviceRunnable(BleConnectionManager bleConnectionManager, GattPeripheral gattPeripheral) {
        this.manager = bleConnectionManager;
        this.device = gattPeripheral;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.d("BLEConnectionManager", "[FG] Disconnect device: " + this.device.getAddress());
        synchronized (BleConnectionManager.getConnectLock(this.manager)) {
            BleConnectionManager.getHandler(this.manager).removeCallbacks(BleConnectionManager.getConnectTimeoutTask(this.manager));
        }
        // Runs after the timeout has been removed, so a still-pending timeout task does not fire
        // for this teardown. The lock is not held during this call.
        this.device.cancelConnect2();
    }
}
