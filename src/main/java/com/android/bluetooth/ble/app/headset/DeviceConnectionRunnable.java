/*
 * Captures a service, a device and a connected flag at construction, and a later run() forwards
 * them unchanged to the static BluetoothHeadsetService.onSendHeadGyrCommand.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

class DeviceConnectionRunnable implements Runnable {
    final boolean connected;
    final BluetoothDevice device;
    final BluetoothHeadsetService service;

    DeviceConnectionRunnable(BluetoothHeadsetService service2, BluetoothDevice device2, boolean connected2) {
        this.service = service2;
        this.device = device2;
        this.connected = connected2;
    }

    public void run() {
        BluetoothHeadsetService.onSendHeadGyrCommand(this.service, this.device, this.connected);
    }
}
