/*
 * Runnable that reports classic Bluetooth status 0 for its device through BluetoothEdr, then
 * clears the classic-failed callback held by that edr.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;

class EdrConnectTask2 implements Runnable {
    final BluetoothEdr edr;
    private BluetoothDeviceInfo deviceInfo;

    EdrConnectTask2(BluetoothEdr edr, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.edr = edr;
        this.deviceInfo = bluetoothDeviceInfo;
    }

    /**
     * Returns null when the task was built without device info.
     */
    BluetoothDevice getEdrDevice() {
        return this.deviceInfo != null ? this.deviceInfo.getEdrDevice() : null;
    }

    @Override
    public void run() {
        // Without device info nothing is reported, but the callback field is still cleared below.
        if (this.deviceInfo != null) {
            BluetoothEdr.notifyClassicBluetoothStatus(this.edr,this.deviceInfo, 0);
        }
        BluetoothEdr.setCallbackClassicBluetoothFailed(this.edr,null);
    }
}
