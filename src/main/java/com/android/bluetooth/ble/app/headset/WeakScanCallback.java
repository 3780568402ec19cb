/*
 * Scan callback, holding LeAudioManager weakly, that connects devices the manager is waiting for
 * once a scan reports them. Each reported device, single or batched, goes through
 * handleDeviceFound. A device in the manager's scanning list is removed, the scan stops if that
 * list becomes empty, and the device is then connected. Devices not in the list are ignored.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

class WeakScanCallback extends ScanCallback {
    private WeakReference serviceRef = null;

    public WeakScanCallback(LeAudioManager leAudioManager) {
        this.serviceRef = new WeakReference<>(leAudioManager);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null) {
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                handleDeviceFound(device);
            }
        }
    }

    public void handleDeviceFound(BluetoothDevice device) {
        if (device != null) {
            try {
                if (this.serviceRef != null && this.serviceRef.get() != null) {
                    LeAudioManager leAudioService = (LeAudioManager) this.serviceRef.get();
                    if (!(leAudioService == null || LeAudioManager.getScanningDevices(leAudioService) == null ||
                            !LeAudioManager.getScanningDevices(leAudioService).contains(device))) {
                        Log.d("MiuiLeAudioManager", "eroslc3 scan finished,get device " + device);
                        LeAudioManager.getScanningDevices(leAudioService).remove(device);
                        // Example: with two awaited devices, the first hit leaves one and scanning
                        // goes on; the second leaves zero and stops the scan before connecting.
                        if (LeAudioManager.getScanningDevices(leAudioService).size() == 0) {
                            leAudioService.stopScan();
                        }
                        LeAudioManager.connectDevice(leAudioService, device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBatchScanResults(List<ScanResult> results) {
        if (results != null && results.size() > 0) {
            for (ScanResult result : results) {
                if (result != null) {
                    handleDeviceFound(result.getDevice());
                }
            }
        }
    }

    /**
     * A failure only reaches the base class; awaited devices stay in the scanning list.
     */
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
}
