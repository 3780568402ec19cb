/*
 * Forwards BLE scan results to BleConnectionManager: single results and each entry of a batch go
 * through the same dispatchScannedDevice path, while scan failures are only passed to the base
 * class.
 */
package com.android.bluetooth.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.Iterator;
import java.util.List;

class ScanResultCallback extends ScanCallback {
    final BleConnectionManager manager;

    ScanResultCallback(BleConnectionManager manager) {
        this.manager = manager;
    }

    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        // Batch entries are dispatched in list order.
        Iterator it = results.iterator();
        while (it.hasNext()) {
            BleConnectionManager.dispatchScannedDevice(this.manager, (ScanResult) it.next());
        }
    }

    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BleConnectionManager.dispatchScannedDevice(this.manager, result);
    }
}
