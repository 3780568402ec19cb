/*
 * Receives the raw value bytes of each characteristic change that GattPeripheral dispatches.
 */
package com.android.bluetooth.ble;

public interface NotificationListener {
    void onValueChanged(byte[] value);
}
