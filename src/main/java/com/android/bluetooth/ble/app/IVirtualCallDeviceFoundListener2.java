/*
 * Binder interface for the single callback sent when a device is found; CallDeviceListener is its
 * receiving stub.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.bluetooth.virtualCall.VirtualCallDevice;

public interface IVirtualCallDeviceFoundListener2 extends IInterface {
    void onDeviceFound(VirtualCallDevice virtualCallDevice)
            throws RemoteException;
}
