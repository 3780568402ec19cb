/*
 * When run, stores low-power scan settings (mode 0 is SCAN_MODE_LOW_POWER) on the manager, and
 * dispatches a new scan for its pending addresses only if the manager reports a scan in progress.
 */
package com.android.bluetooth.ble;

import android.bluetooth.le.ScanSettings;
import android.util.Log;

class BalanceTimeoutTask implements Runnable {
    final BleConnectionManager manager;

    BalanceTimeoutTask(BleConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Log.d("BLEConnectionManager", "balance timeout ");
        BleConnectionManager.setScanSettings(this.manager, new ScanSettings.Builder().setScanMode(0).build());
        // An idle manager just keeps the new settings for its next scan.
        if (BleConnectionManager.isScanning(this.manager)) {
            BleConnectionManager bleConnectionManager = this.manager;
            BleConnectionManager.dispatchStartScan(bleConnectionManager, BleConnectionManager.getPendingScanAddresses(bleConnectionManager));
        }
    }
}
