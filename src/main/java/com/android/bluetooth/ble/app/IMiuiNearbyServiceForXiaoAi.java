/*
 * Binder interface with a version query and a call that takes a NearbyScanCallback, an int and a
 * byte array and returns an int.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiNearbyServiceForXiaoAi extends IInterface {
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiNearbyServiceForXiaoAi";

    int getVersionCode() throws RemoteException;

    int setMiuiNearbyScanConfig(NearbyScanCallback nearbyScanCallback, int i, byte[] bArr) throws RemoteException;
}
