/*
 * Client-side proxy that turns each scan callback into a one-way binder transaction on the wrapped
 * remote binder. Each method writes the interface token the stub checks and adds its arguments. It
 * then sends transaction code 1, 2 or 3, matching the stub's dispatch, and recycles the parcel.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMiuiNearbyScanCallbackParaV2$Stub$Proxy implements IMiuiNearbyScanCallbackParaV2 {
    private IBinder mRemote;

    IMiuiNearbyScanCallbackParaV2$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2";
    }

    @Override
    public void onScanStart() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain(asBinder());
        try {
            parcelObtain.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
            // Flag 1 marks the call one-way and the reply parcel is null, so transact returns
            // without waiting for the remote side to run the callback.
            this.mRemote.transact(1, parcelObtain, null, 1);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws a
            // RemoteException.
            parcelObtain.recycle();
        }
    }

    @Override
    public void onScanStop() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain(asBinder());
        try {
            parcelObtain.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
            this.mRemote.transact(2, parcelObtain, null, 1);
        } finally {
            parcelObtain.recycle();
        }
    }

    @Override
    public void onDeviceFound(ScanResult scanResult) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain(asBinder());
        try {
            parcelObtain.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
            // Written with flags 0; the stub reads it back with ScanResult.CREATOR, so a null
            // result arrives as null.
            parcelObtain.writeTypedObject(scanResult, 0);
            this.mRemote.transact(3, parcelObtain, null, 1);
        } finally {
            parcelObtain.recycle();
        }
    }
}
