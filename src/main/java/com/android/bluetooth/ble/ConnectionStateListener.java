package com.android.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

/**
 * state is a GattPeripheral.STATE value from getValue().
 */
public interface ConnectionStateListener {
    void onConnectionStateChanged(BluetoothDevice device, int state);
}
