/*
 * Holds a BluetoothDevice with a name and an int state; the constructor takes state first, then
 * name, then device.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

public class DeviceRecord {
    public BluetoothDevice device;
    public String          name;
    public int             state;

    public DeviceRecord(int state, String name, BluetoothDevice device) {
        this.name = name;
        this.state = state;
        this.device = device;
    }
}
