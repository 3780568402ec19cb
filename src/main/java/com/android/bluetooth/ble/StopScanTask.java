/*
 * Stops an ongoing device-picker scan. It halts both the legacy adapter scan and the LeScanner
 * scan, stops the progress indicator and marks the state STOP_SCANNING. It then prunes preferences
 * whose device is no longer listed as available.
 */
package com.android.bluetooth.ble;

import android.bluetooth.le.BluetoothLeScanner;
import android.util.Log;

class StopScanTask implements Runnable {
    final DevicePickerFragment fragment;

    StopScanTask(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Running it again after a stop changes nothing.
        if (DevicePickerFragment.getScanState(this.fragment) != DevicePickerFragment.State.STOP_SCANNING) {
            BluetoothLeScanner scanner = null;
            try {
                DevicePickerFragment.getBluetoothAdapter(this.fragment).stopLeScan(DevicePickerFragment.getLeScanCallback(this.fragment));
                scanner = DevicePickerFragment.getBluetoothAdapter(this.fragment).getBluetoothLeScanner();
                // getBluetoothLeScanner returns null when Bluetooth is off, and the second stop is
                // skipped then.
                if (scanner != null) {
                    scanner.stopScan(DevicePickerFragment.getScanCallback(this.fragment));
                }
            } catch (Exception e) {
                Log.e("DevicePickerFragment", "error " + e);
            }
            // These steps run even if stopping the scans threw, so the UI always leaves the
            // scanning state.
            DevicePickerFragment.getScanIndicator(this.fragment).stop();
            DevicePickerFragment.changeScanState(this.fragment, DevicePickerFragment.State.STOP_SCANNING);
            // Drop preferences whose device is no longer among the available devices
            for (int i = 0; i < DevicePickerFragment.getAvailableGroup(this.fragment).getPreferenceCount(); i++) {
                BluetoothDevicePreference btPreference = (BluetoothDevicePreference) DevicePickerFragment.getAvailableGroup(this.fragment).getPreference(i);
                if (DevicePickerFragment.getAvailableDevices(this.fragment).indexOfValue(btPreference.getDevice()) < 0) {
                    DevicePickerFragment.getAvailableGroup(this.fragment).removePreference(btPreference);
                }
            }
        }
    }
}
