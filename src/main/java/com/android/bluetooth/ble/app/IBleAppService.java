/*
 * Declares the binder-style remote interface of a Bluetooth LE app service. Each method can throw
 * RemoteException, and every call except getPackageName and getState names its calling package.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBleAppService extends IInterface {
    String getPackageName() throws RemoteException;

    int getState() throws RemoteException;

    /**
     * The callback type differs per method: listeners take a ConfigCallback, advertising takes a
     * WifiInfoCallback.
     */
    void registerListener(String packageName, int type, ConfigCallback callback) throws RemoteException;

    void removeClient(String packageName) throws RemoteException;

    void sendData(String packageName, int type, int value, long time, String data, boolean flag) throws RemoteException;

    void startAdvertising(String packageName, String name, byte type, String data, boolean flag, WifiInfoCallback callback) throws RemoteException;

    void stopScan(String packageName, int type) throws RemoteException;
}
