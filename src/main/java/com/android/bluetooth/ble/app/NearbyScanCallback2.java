/*
 * A scan callback that only logs single results and failures and hands batch results to the
 * ScanCallback default; it holds the NearbyScanConfigManager given at construction.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

class NearbyScanCallback2 extends ScanCallback {
    private static final String TAG = "MiuiNearbyScanConfigManager";

    final NearbyScanConfigManager manager;

    NearbyScanCallback2(NearbyScanConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Only the arrival is logged, not the result or the callback type.
        Log.d(TAG, "onScanResult");
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        Log.e(TAG, "onScanFailed : " + errorCode);
    }
}
