/*
 * Binder interface with three callbacks: one for each matching device with its signal strength and
 * raw scan record, one for scan start and one for scan stop; AppConfigProxy supplies the
 * cross-process side.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a third-party app hands to the nearby service (V1) with its scan config: it hears of
 * the scan starting and stopping and of its device being found.
 */
public interface AppConfig extends IInterface {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException;

    void onScanStart() throws RemoteException;

    void onScanStop() throws RemoteException;
}
