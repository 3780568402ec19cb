/*
 * Under the manager's state lock, checks whether discovery is still running for a current
 * peripheral and if so calls onBondStateChanged with false; in any other state run does nothing.
 */
package com.android.bluetooth.ble;

class DiscoveryTimeoutTask implements Runnable {
    final BleConnectionManager manager;

    DiscoveryTimeoutTask(BleConnectionManager manager) {
        this.manager = manager;
    }

    public void run() {
        synchronized (BleConnectionManager.getStateLock(this.manager)) {
            // Service discovery did not finish in time: report it as failed
            if (BleConnectionManager.getConnectionState(this.manager) == PeripheralConnectionManager$State.DISCOVERING && BleConnectionManager.getCurrentPeripheral(this.manager) != null) {
                this.manager.onBondStateChanged(BleConnectionManager.getCurrentPeripheral(this.manager), false);
            }
        }
    }
}
