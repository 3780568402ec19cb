/*
 * Client-side half of a hand-written Binder interface. Each callback method packs its arguments
 * into a Parcel under the interface token and sends it one-way to the remote object, using its own
 * transaction code from 1 to 4. EasyTetherCoreCallbackStub reads the same codes back in the same
 * field order, so any change to the codes or the order here must be matched there. No reply Parcel
 * is used, so the caller never waits for the remote side or learns its result.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.function.BiConsumer;

class EasyTetherCoreCallbackProxy implements IEasyTetherCallback {
    private IBinder remote;

    EasyTetherCoreCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    /**
     * Writes one map entry as the key string followed by the typed entry, matching the order in
     * which the stub reads code 1.
     */
    private static void writeEntry(Parcel parcel, String str, EasyTetherHotspotEntry easyTetherHotspotEntry) {
        parcel.writeString(str);
        parcel.writeTypedObject(easyTetherHotspotEntry, 0);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    @Override // com.android.bluetooth.ble.app.IEasyTetherCallback
    public void onDeviceListUpdated(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        try {
            obtain.writeInterfaceToken("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
            if (map == null) {
                // -1 marks a null map; the stub turns any negative size back into null rather than
                // into an empty map.
                obtain.writeInt(-1);
            } else {
                obtain.writeInt(map.size());
                map.forEach((BiConsumer<String, EasyTetherHotspotEntry>) (key, entry) -> writeEntry(obtain, key, entry));
            }
            // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting and the reply
            // stays null.
            this.remote.transact(1, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override // com.android.bluetooth.ble.app.IEasyTetherCallback
    public void onDeviceRemoved(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        try {
            obtain.writeInterfaceToken("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
            obtain.writeString(str);
            this.remote.transact(2, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override // com.android.bluetooth.ble.app.IEasyTetherCallback
    public void onHotspotEntryChanged(EasyTetherHotspotEntry easyTetherHotspotEntry, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        try {
            obtain.writeInterfaceToken("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
            obtain.writeTypedObject(easyTetherHotspotEntry, 0);
            obtain.writeInt(i);
            this.remote.transact(3, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override // com.android.bluetooth.ble.app.IEasyTetherCallback
    public void onDeviceStateChanged(String str, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        try {
            obtain.writeInterfaceToken("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
            obtain.writeString(str);
            obtain.writeInt(i);
            this.remote.transact(4, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}
