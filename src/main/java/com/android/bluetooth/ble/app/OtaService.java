/*
 * Remote interface with seven boolean calls, taking a string, an int or nothing; each call can
 * fail with RemoteException.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface OtaService extends IInterface {
    boolean addDevice(String str) throws RemoteException;

    boolean isAllowedDevice(String str) throws RemoteException;

    boolean isDeviceConnected(String str) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean removeDevice(String str) throws RemoteException;

    boolean setConnectionState(int i) throws RemoteException;
}
