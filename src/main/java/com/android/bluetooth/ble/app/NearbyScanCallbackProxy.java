/*
 * Client-side binder proxy that forwards scan events to a remote callback object. Each method
 * obtains a Parcel, writes the interface token and any arguments, and calls transact with a fixed
 * code: 1 for start, 2 for stop and 3 for a result. Calls are one-way, so no reply parcel is used
 * and the caller does not wait. The finally block recycles the parcel even when transact throws.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class NearbyScanCallbackProxy implements NearbyScanCallback {
    private IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void notifyScanResult(ScanResult result, MiuiNearbyScanInfoV2 miuiNearbyInfo) throws RemoteException {
        Parcel data = Parcel.obtain(this.asBinder());

        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
            // writeTypedObject writes a presence marker before each object, so a null
            // miuiNearbyInfo, which ScanResultCallback passes, is sent as absent.
            data.writeTypedObject(result, 0);
            data.writeTypedObject(miuiNearbyInfo, 0);
            // FLAG_ONEWAY returns without waiting for the remote side, but a dead binder can still
            // raise RemoteException here.
            this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onScanStart() throws RemoteException {
        Parcel data = Parcel.obtain(this.asBinder());

        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
            this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onScanStop() throws RemoteException {
        Parcel data = Parcel.obtain(this.asBinder());

        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
            this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    NearbyScanCallbackProxy(IBinder remote) {
        this.remote = remote;
    }
}
