/*
 * Adapts the legacy LeScanCallback for a DevicePickerFragment: each hit is forwarded with its
 * device and RSSI to DevicePickerFragment.onDeviceFound, and the raw scan record is not used.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanResultCallback implements BluetoothAdapter.LeScanCallback
{
    final DevicePickerFragment fragment;

    LeScanResultCallback(DevicePickerFragment mDevicePickerFragment) {
        this.fragment = mDevicePickerFragment;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DevicePickerFragment.onDeviceFound(this.fragment, device, rssi);
    }
}
