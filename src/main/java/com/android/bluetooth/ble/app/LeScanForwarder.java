/*
 * Legacy BLE scan callback that passes each result's device address, RSSI and raw advertisement
 * bytes to ScannedDeviceCache.addAdvertisement.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanForwarder implements BluetoothAdapter.LeScanCallback {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScannedDeviceCache.addAdvertisement(device.getAddress(), rssi, scanRecord);
    }
}
