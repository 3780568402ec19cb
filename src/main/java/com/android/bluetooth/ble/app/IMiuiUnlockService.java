/*
 * Declares the three calls a client makes on the unlock service; UnlockServiceStub reads each
 * transaction's arguments and dispatches them to the implementing object, and any call can throw
 * RemoteException when the remote side fails.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The unlock service's binder interface (descriptor "com.android.bluetooth.ble.app.IMiuiUnlockService"):
 * transaction 1 configRssi, 2 getVersion, 3 setSpecialWatch, as UnlockServiceStub decodes them.
 */
public interface IMiuiUnlockService extends IInterface {
    /** Stores (isPut) or reads the RSSI threshold of a device; returns the threshold or a status. */
    int configRssi(String device, int rssi, boolean isPut) throws RemoteException;

    int getVersion() throws RemoteException;

    /** Adds the device to the ones watched for unlock when enable is true. */
    boolean setSpecialWatch(String deviceAddress, boolean enable) throws RemoteException;
}
