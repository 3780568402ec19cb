/*
 * Handles BLE scan results for a DevicePickerFragment. Every result is reported to onDeviceFound
 * with its RSSI; results whose service data for the fragment's UUID is exactly two bytes are also
 * kept in the fragment's result map and saved as unlock devices. Exceptions are caught and logged.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

class ScanResultCallback2 extends ScanCallback {
    final DevicePickerFragment fragment;

    ScanResultCallback2(DevicePickerFragment devicePickerFragment) {
        this.fragment = devicePickerFragment;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        try {
            BluetoothDevice device = result.getDevice();
            byte[] serviceData = result.getScanRecord().getServiceData(DevicePickerFragment.getServiceUuid());
            // The result map must exist and the service data must be exactly two bytes; a device
            // failing either check is still reported below but never saved.
            if (DevicePickerFragment.getScanResults(this.fragment) != null && serviceData != null && serviceData.length == 2) {
                DevicePickerFragment.getScanResults(this.fragment).put(device, result);
            }
            int rssi = result.getRssi();
            DevicePickerFragment.onDeviceFound(this.fragment, device, rssi);
            if (!(DevicePickerFragment.getScanResults(this.fragment) == null ||
                    DevicePickerFragment.getScanResults(this.fragment).get(device) == null || serviceData == null
                    || serviceData.length != 2)) {
                Log.e("DevicePickerFragment", "save device type " + serviceData[0] + ((int) serviceData[1]));
                // Each byte becomes a signed decimal string, so 0x05 gives "5" and 0xFF gives
                // "-1".
                UnlockHelper.saveUnlockDevice(this.fragment.getPreferenceManager().b(), result, device, "" + serviceData[0], "" + serviceData[1]);
            }
        } catch (Exception e) {
            Log.e("DevicePickerFragment", "error " + e);
        }
    }
}
