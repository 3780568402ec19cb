/*
 * Runnable that starts a profile-based classic connection for one BluetoothDevice by calling
 * BluetoothEdr.connectEdrByProfiles when it runs.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

class EdrDeviceTask implements Runnable {
    final BluetoothEdr edr;
    final BluetoothDevice device;

    EdrDeviceTask(BluetoothEdr edr, BluetoothDevice bluetoothDevice) {
        this.edr = edr;
        this.device = bluetoothDevice;
    }

    @Override
    public void run() {
        BluetoothEdr.connectEdrByProfiles(this.edr, this.device);
    }
}
