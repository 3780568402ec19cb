/*
 * Handles a connect timeout for one device. It records failure reason 772, reports connection
 * state 5 to BluetoothBase, disconnects the channel through the engine, and resets the device's
 * EDR connecting status, in that order. A null device makes the run do nothing.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class ConnectTimeoutTask implements Runnable {
    final BluetoothBase bluetoothBase;
    private BluetoothDeviceExt deviceExt;


    public BluetoothDeviceExt getDeviceExt() {
        return deviceExt;
    }

    @Override
    public void run() {
        if (deviceExt != null) {
            XLog.w("BluetoothBase", "-ConnectTaskTimeout- connect timeout, deviceExt : " + deviceExt.getName());
            deviceExt.setFailedReason(772);
            bluetoothBase.onConnection(deviceExt, 5);
            BluetoothBase.getEngineImpl(bluetoothBase).disconnectChannel(deviceExt);
            BluetoothBase.getEngineImpl(bluetoothBase).getBluetoothEdr().resetEdrConnectingStatus(deviceExt);
        }
    }

    ConnectTimeoutTask(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
    }
}
