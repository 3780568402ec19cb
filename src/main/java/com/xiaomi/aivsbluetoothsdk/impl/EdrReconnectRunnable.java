/*
 * Deferred step that asks the manager to connect a device's EDR link, but only if the device still
 * uses BLE when the task runs; otherwise it does nothing. The owner supplies the BluetoothBle
 * instance through its ble field.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class EdrReconnectRunnable implements Runnable {
    final DisconnectClassicReconnectCallback owner;
    final BluetoothDeviceExt deviceExt;

    EdrReconnectRunnable(DisconnectClassicReconnectCallback own, BluetoothDeviceExt ext) {
        this.owner = own;
        this.deviceExt = ext;
    }

    @Override
    public void run() {
        if (deviceExt.isUseBleType()) {
            XLog.i("BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- connectEdrDevice");
            BluetoothBle.getManager(owner.ble).connectEdrDevice(deviceExt);
        }
    }
}
