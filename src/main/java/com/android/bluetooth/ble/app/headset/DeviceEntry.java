/*
 * Mutable pairing of a BluetoothDevice and a name, both null until assigned.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

public class DeviceEntry {
    public BluetoothDevice device;
    public String          name;

    public DeviceEntry() {
    }
}
