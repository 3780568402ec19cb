/*
 * Defers device-info processing: when run, it passes the stored info and the GATT callback's
 * BluetoothBle to BluetoothBle.processDeviceInfo.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;

class DeviceRunnable implements Runnable {
    final BleGattCallback session;
    final BluetoothDeviceInfo info;

    DeviceRunnable(BleGattCallback gattCallback, BluetoothDeviceInfo deviceInfo) {
        this.session = gattCallback;
        this.info = deviceInfo;
    }

    public void run() {
        BluetoothBle.processDeviceInfo(this.session.bluetoothBle, this.info);
    }
}
