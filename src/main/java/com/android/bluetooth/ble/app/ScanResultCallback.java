/*
 * Platform BLE scan callback that relays each single scan result to the listener in the manager's
 * scanTarget, passing null for the extra nearby info. Batch results only reach the base class, and
 * failures are only logged. Exceptions from the relay, including RemoteException from a binder
 * listener, are caught so they do not leave this callback.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

class ScanResultCallback extends ScanCallback {
    final MiuiForXiaoAiManager manager;

    @Override
    public void onBatchScanResults(List list) {
        super.onBatchScanResults(list);
    }

    @Override
    public void onScanFailed(int errorCode) {
        Log.e("MiuiForXiaoAiManager", "onScanFailed : " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        Log.e("MiuiForXiaoAiManager", "onScanResult : " + result + ", callbackType: " + callbackType);
        try {
            // The listener is read again for every result, so replacing or clearing it takes
            // effect on the next result.
            NearbyScanCallback nearbyScanCallback = this.manager.scanTarget.listener;
            if (nearbyScanCallback != null) {
                nearbyScanCallback.notifyScanResult(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ScanResultCallback(MiuiForXiaoAiManager miuiForXiaoAiManager) {
        this.manager = miuiForXiaoAiManager;
    }
}
