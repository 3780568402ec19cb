/*
 * Remote callback interface for tethering clients, reporting device list updates, device removals,
 * per-device state changes and hotspot entry changes; each method may throw RemoteException.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IEasyTetherCallback extends IInterface {
    void onDeviceListUpdated(Map map2) throws RemoteException;

    void onDeviceRemoved(String str) throws RemoteException;

    void onDeviceStateChanged(String str, int i) throws RemoteException;

    void onHotspotEntryChanged(EasyTetherHotspotEntry easyTetherHotspotEntry, int i) throws RemoteException;
}
