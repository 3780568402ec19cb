/*
 * Starts a connection to one peripheral. Under the manager's connect lock, it marks the manager
 * CONNECTING and records this device as the connecting peripheral.
 */
package com.android.bluetooth.ble;

import android.util.Log;

class ConnectDeviceRunnable implements Runnable {
    final BleConnectionManager manager;
    final GattPeripheral device;

    ConnectDeviceRunnable(BleConnectionManager bleConnectionManager, GattPeripheral gattPeripheral) {
        this.manager = bleConnectionManager;
        this.device = gattPeripheral;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.d("BLEConnectionManager", "[FG] Connect device: " + this.device.getAddress());
        synchronized (BleConnectionManager.getConnectLock(this.manager)) {
            this.device.connect();
            BleConnectionManager.setConnectState(this.manager, PeripheralConnectionManager$State.CONNECTING);
            BleConnectionManager.setConnectingPeripheral(this.manager, this.device);
            BleConnectionManager.getHandler(this.manager).removeCallbacks(BleConnectionManager.getConnectTimeoutTask(this.manager));
            // Removing the task before posting it leaves just one pending timeout. Each connect
            // restarts the 20000 ms (20 s) window.
            BleConnectionManager.getHandler(this.manager).postDelayed(BleConnectionManager.getConnectTimeoutTask(this.manager), 20000);
        }
    }
}
