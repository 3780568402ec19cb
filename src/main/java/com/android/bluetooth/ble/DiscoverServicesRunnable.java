/*
 * Starts GATT service discovery on a peripheral only while the manager reports CONNECTED. Under
 * the connect lock, it switches the state to DISCOVERING before starting.
 */
package com.android.bluetooth.ble;

import android.util.Log;

class DiscoverServicesRunnable implements Runnable {
    final BleConnectionManager manager;
    final GattPeripheral device;

    DiscoverServicesRunnable(BleConnectionManager bleConnectionManager, GattPeripheral gattPeripheral) {
        this.manager = bleConnectionManager;
        this.device = gattPeripheral;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.d("BLEConnectionManager", "[FG] discoverServices: " + this.device.getAddress());
        synchronized (BleConnectionManager.getConnectLock(this.manager)) {
            // Any other state makes this a no-op, including DISCOVERING left by an earlier run. As
            // a result, discovery is not started again while DISCOVERING.
            if (BleConnectionManager.getConnectState(this.manager) == PeripheralConnectionManager$State.CONNECTED) {
                BleConnectionManager.setConnectState(this.manager, PeripheralConnectionManager$State.DISCOVERING);
                this.device.discoverServices2();
            }
        }
    }
}
