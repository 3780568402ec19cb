/*
 * Adapts the platform BLE ScanCallback to BluetoothDiscovery by passing each result's device, RSSI
 * and raw advertisement bytes to handleDiscoveredDevice, for single and batched results. A scan
 * failure stops the BLE scan through the discovery object and then reports an error through the
 * engine's base listener.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.List;

class ScanCallbackHandler extends ScanCallback {
    final BluetoothDiscovery discovery;

    ScanCallbackHandler(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        ScanRecord scanRecord = result.getScanRecord();
        // Without a scan record there are no advertisement bytes to pass on, so the result is
        // dropped.
        if (scanRecord == null) {
            return;
        }
        // The full raw record is forwarded and left for handleDiscoveredDevice to parse.
        byte[] advData = scanRecord.getBytes();
        int rssi = result.getRssi();
        BluetoothDiscovery.handleDiscoveredDevice(discovery, device, rssi, advData);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                return;
            }

            byte[] advData = scanRecord.getBytes();
            BluetoothDiscovery.handleDiscoveredDevice(discovery, device, rssi, advData);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // errorCode is the platform scan error code. The BLE scan is stopped, which reports
        // discovery as stopped, then an error with category 2, that code and an empty message.
        XLog.w("BluetoothDiscovery", "--SCAN_MODE_LOW_POWER failed errorCode:" + errorCode);
        BluetoothDiscovery.requestStopBleScan(discovery);
        // The error carries no device because a scan failure does not belong to any one device.
        BluetoothDiscovery.getBluetoothEngine(discovery).getBluetoothBase().onError(null, new BaseError(2, errorCode, ""));
    }
}
