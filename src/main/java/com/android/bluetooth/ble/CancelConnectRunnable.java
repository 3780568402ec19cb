/*
 * Cancels the connect attempt of the peripheral that BleConnectionManager is currently connecting,
 * while holding the manager's connect lock.
 */
package com.android.bluetooth.ble;

import android.util.Log;

class CancelConnectRunnable implements Runnable {
    final BleConnectionManager manager;

    CancelConnectRunnable(BleConnectionManager bleConnectionManager) {
        this.manager = bleConnectionManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        // ConnectDeviceRunnable takes this same lock to set CONNECTING and the connecting
        // peripheral, so the check and the cancel cannot interleave with a new connect attempt.
        synchronized (BleConnectionManager.getConnectLock(this.manager)) {
            // Cancels only while CONNECTING and while a connecting peripheral is recorded. The
            // state itself is not changed here.
            if (BleConnectionManager.getConnectState(this.manager) == PeripheralConnectionManager$State.CONNECTING) {
                if (BleConnectionManager.getConnectingPeripheral(this.manager) != null) {
                    Log.d("BLEConnectionManager", "[FG] cancel connect device: " + BleConnectionManager.getConnectingPeripheral(this.manager).getAddress());
                    BleConnectionManager.getConnectingPeripheral(this.manager).cancelConnect2();
                }
            }
        }
    }
}
