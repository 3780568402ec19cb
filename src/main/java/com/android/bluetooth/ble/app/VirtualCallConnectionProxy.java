/*
 * Client-side Binder proxy for the IVirtualCallConnectionService interface. Each method obtains a
 * request and a reply Parcel, writes the interface token and then its arguments, and sends a
 * transaction with a fixed code. It then calls readException to rethrow any error the service
 * reported before reading the result. Flag 0 makes each call two-way, so the caller blocks until
 * the service replies. Codes and argument order must match the service side exactly, or calls
 * reach the wrong handler or misread data. Both parcels are recycled in finally, so they go back
 * to the pool even when transact throws.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class VirtualCallConnectionProxy implements VirtualCallController {
    /**
     * The service's binder. Every transaction goes through it, and asBinder returns it unchanged.
     */
    private IBinder remote;
    VirtualCallConnectionProxy(IBinder iBinder) {
        this.remote        = iBinder;
    }
    @Override
    public boolean isReady() throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            // The service side checks this descriptor and rejects a call whose token does not
            // match.
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            this.remote.transact(1, outgoing, incoming, 0);
            // readException must come before readBoolean, because an exception reply carries no
            // result to read.
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public boolean verifyKeyPair(byte[] key1, byte[] key2) throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            // The keys are written in this order, and the service reads them in the same order. A
            // null array is written as length -1 by writeByteArray.
            outgoing.writeByteArray(key1);
            outgoing.writeByteArray(key2);
            // Code 9 is used for the key pair check.
            this.remote.transact(9, outgoing, incoming, 0);
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public boolean isPaired() throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            this.remote.transact(10, outgoing, incoming, 0);
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public boolean isEnabled() throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            this.remote.transact(8, outgoing, incoming, 0);
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public IBinder asBinder() {
        return this.remote;
    }
    @Override
    public void registerListener(IVirtualCallDeviceFoundListener2 iVirtualCallDeviceFoundListener) throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            // writeStrongInterface writes the listener's binder so that the service can call back
            // into this process.
            outgoing.writeStrongInterface(iVirtualCallDeviceFoundListener);
            this.remote.transact(4, outgoing, incoming, 0);
            incoming.readException();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public boolean isConnected() throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            this.remote.transact(7, outgoing, incoming, 0);
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public void unregisterListener(IVirtualCallDeviceFoundListener2 iVirtualCallDeviceFoundListener) throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            outgoing.writeStrongInterface(iVirtualCallDeviceFoundListener);
            // Code 5 uses the same argument layout as registration (code 4).
            this.remote.transact(5, outgoing, incoming, 0);
            incoming.readException();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
    @Override
    public boolean isSupported(int type) throws RemoteException {
        Parcel outgoing     = Parcel.obtain(this.asBinder());
        Parcel incoming     = Parcel.obtain();
        try {
            outgoing.writeInterfaceToken("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
            // The type is sent as a single int before code 6.
            outgoing.writeInt(type);
            this.remote.transact(6, outgoing, incoming, 0);
            incoming.readException();
            return incoming.readBoolean();
        } finally {
            incoming.recycle();
            outgoing.recycle();
        }
    }
}
