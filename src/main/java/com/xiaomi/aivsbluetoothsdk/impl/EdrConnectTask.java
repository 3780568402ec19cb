/*
 * Deferred job that, when run, asks the EDR connector of the holder's BluetoothBle to connect the
 * stored device.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

/**
 * 连接传统蓝牙设备的任务
 */
class EdrConnectTask implements Runnable {
    final RunInfoCallback holder;
    final BluetoothDeviceExt device;

    EdrConnectTask(RunInfoCallback c, BluetoothDeviceExt d) {
        holder = c;
        device = d;
    }

    @Override
    public void run() {
        BluetoothBle.getEdrConnector(holder.ble).connectEdrDevice(device);
    }
}
