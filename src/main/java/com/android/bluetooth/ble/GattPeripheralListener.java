/*
 * Callbacks for a GattPeripheral's advertising stop, bond change, connection change and services
 * becoming ready.
 */
package com.android.bluetooth.ble;

public interface GattPeripheralListener {
    void onAdvertisingStopped(GattPeripheral peripheral);

    void onBondStateChanged(GattPeripheral peripheral, boolean bonded);

    void onConnectionStateChanged(GattPeripheral peripheral, int state);

    void onServicesReady(GattPeripheral peripheral);
}
