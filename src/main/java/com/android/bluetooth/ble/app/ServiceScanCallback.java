/*
 * Forwards BLE scan results to the service as message 17, with the callback type as the first
 * argument, unless the service's advertisement filter rejects them.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class ServiceScanCallback extends ScanCallback {
    final MiuiFastConnectService service;

    ServiceScanCallback(MiuiFastConnectService service) {
        this.service = service;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (!MiuiFastConnectService.shouldIgnoreAdv(this.service, result)) {
            // The result is queued with no delay instead of being handled on the scan callback's
            // thread.
            this.service.sendMessageDelayObject(17, callbackType, 0, result, 0L, false);
        }
    }
}
