/*
 * Wraps a binder so the service can call an app's scan callbacks across processes; asInterface
 * chooses between the in-process object and this proxy. Each call writes the interface token and
 * then its arguments into a pooled Parcel. It sends the Parcel without waiting for a reply and
 * recycles it in finally, so it goes back to the pool even when transact throws.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of an app's scan callback (AppConfig) handed to the nearby service (V1) from another
 * process. Each call is one-way; codes 1 to 3 are device found, scan start and scan stop.
 */
class AppConfigProxy implements AppConfig {
    static final String DESCRIPTOR = "com.android.bluetooth.ble.app.AppConfig";
    private final IBinder remote;

    private AppConfigProxy(IBinder remote) {
        this.remote = remote;
    }

    /** A same-process callback is used directly; a remote one is wrapped. */
    static AppConfig asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The local object is returned only when it was attached under this same DESCRIPTOR.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof AppConfig ? (AppConfig) local : new AppConfigProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Device, rssi, then record: the receiving side must read them in this order.
            data.writeTypedObject(device, 0);
            data.writeInt(rssi);
            data.writeByteArray(scanRecord);
            // No reply Parcel is needed because FLAG_ONEWAY returns without waiting.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onScanStart() throws RemoteException {
        transact(2);
    }

    @Override
    public void onScanStop() throws RemoteException {
        transact(3);
    }

    /**
     * Shared by the calls without arguments, whose transaction code alone names the callback.
     */
    private void transact(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
