package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

public class DeviceRecord {
    public BluetoothDevice device;
    public String          name;
    public int             state;

    /**
     * The argument order is state, name, device, which differs from the field order.
     */
    public DeviceRecord(int i, String str, BluetoothDevice bluetoothDevice) {
        this.name = str;
        this.state = i;
        this.device = bluetoothDevice;
    }
}
