/*
 * Receiving and sending halves of the one-way connected/disconnected callback. The Stub decodes
 * incoming transactions into calls on the local implementation, and the nested Proxy, which
 * asInterface returns for a binder in another process, encodes calls into parcels. Both halves use
 * the same code constants and argument order, so adding a method means adding a code and keeping
 * the reads and writes in line.
 */
package com.xiaomi.bluetooth.nearby;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPlatformServiceEventCallback$Stub extends Binder implements IPlatformServiceEventCallback {
    /**
     * Codes count up from FIRST_CALL_TRANSACTION; the Proxy sends these same constants, so the
     * numbering must stay in step on both ends.
     */
    static final int TRANSACTION_onServiceConnected = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onServiceDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;

    public IPlatformServiceEventCallback$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the implementation itself within this process, and a Proxy
     * otherwise.
     */
    public static IPlatformServiceEventCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof IPlatformServiceEventCallback) {
            return (IPlatformServiceEventCallback) iin;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == TRANSACTION_onServiceConnected) {
            data.enforceInterface(DESCRIPTOR);
            // readTypedObject reads the presence marker written by writeTypedObject, so a null
            // ComponentName arrives as null; the service binder follows it.
            onServiceConnected(data.readTypedObject(ComponentName.CREATOR), data.readStrongBinder());
            return true;
        }
        if (code == TRANSACTION_onServiceDisconnected) {
            data.enforceInterface(DESCRIPTOR);
            onServiceDisconnected(data.readTypedObject(ComponentName.CREATOR));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IPlatformServiceEventCallback {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // writeTypedObject writes a presence marker and then the object, so name may be
                // null.
                data.writeTypedObject(name, 0);
                data.writeStrongBinder(service);
                // One-way with no reply: returns as soon as the transaction is queued.
                mRemote.transact(TRANSACTION_onServiceConnected, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(name, 0);
                mRemote.transact(TRANSACTION_onServiceDisconnected, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
