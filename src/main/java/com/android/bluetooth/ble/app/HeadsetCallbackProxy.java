/*
 * Binder client proxy that writes the interface token followed by the device and status strings
 * into a parcel. It sends the parcel to the wrapped binder as transaction code 1 and recycles it
 * whether or not the transaction throws.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class HeadsetCallbackProxy implements IMiuiHeadsetCallback {
    private IBinder remote;
    HeadsetCallbackProxy(IBinder b) {
        remote = b;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
    @Override
    public void refreshStatus(String device, String status) throws RemoteException {
        Parcel parcel = Parcel.obtain(this.asBinder());
        try {
            // The receiving stub checks this descriptor before reading the two strings, so it must
            // match the stub's interface name exactly.
            parcel.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetCallback");
            parcel.writeString(device);
            parcel.writeString(status);
            // One-way transaction: no reply parcel.
            this.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
