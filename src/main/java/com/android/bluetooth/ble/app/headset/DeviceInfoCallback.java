/*
 * Receives a BluetoothDeviceExt together with an information string about it.
 */
package com.android.bluetooth.ble.app.headset;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

public interface DeviceInfoCallback {
    void onDeviceInfo(BluetoothDeviceExt bluetoothDeviceExt, String info);
}
