/*
 * Mutable holder for a single BluetoothDevice, null until assigned.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

public class BondedDevice {
    public BluetoothDevice device;

    public BondedDevice() {
    }
}
