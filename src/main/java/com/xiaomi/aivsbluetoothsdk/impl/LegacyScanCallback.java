/*
 * Forwards every result from the legacy BluetoothAdapter LE scan callback to
 * BluetoothDiscovery.handleDiscoveredDevice unchanged: device, RSSI and raw advertisement bytes.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    final BluetoothDiscovery discovery;

    LegacyScanCallback(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onLeScan(BluetoothDevice bleDevice, int rssi, byte[] advData) {
        BluetoothDiscovery.handleDiscoveredDevice(discovery, bleDevice, rssi, advData);
    }
}
