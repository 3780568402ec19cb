/*
 * Binder interface for tethering settings: per-address secret, network config, token and bond
 * checks, a Wi-Fi auto mode switch and a string query. Every call can throw RemoteException.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEasyTetherSettings extends IInterface {
    int setDeviceSecret(String address, String network) throws RemoteException;
    int setNetworkConfig(String address, String network, boolean flag) throws RemoteException;
    String getDeviceToken(String address) throws RemoteException;
    boolean isDeviceBonded(String address) throws RemoteException;
    int setWifiAutoMode(boolean ifOpen) throws RemoteException;
    String queryValue(String data) throws RemoteException;
}
