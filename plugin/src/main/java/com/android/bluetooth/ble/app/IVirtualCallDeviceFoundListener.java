/*
 * Defines a one-method binder callback that delivers one VirtualCallDevice per call, with both
 * ends shown. The Stub receives and the Proxy sends, and asInterface decides which one a holder of
 * an IBinder gets. Unlike the event listener, this call is synchronous: the proxy waits for the
 * reply and rethrows any exception the receiver reported.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.bluetooth.ble.app.virtualCall.VirtualCallDevice;

/**
 * Binder callback of the virtual call service for each device found by a scan. Wire-compatible
 * with the base app's CallDeviceListener (same descriptor, code 1 with the device as a typed
 * object).
 */
public interface IVirtualCallDeviceFoundListener extends IInterface {
    String DESCRIPTOR = "com.android.bluetooth.ble.app.IVirtualCallDeviceFoundListener";
    int TRANSACTION_onDeviceFound = IBinder.FIRST_CALL_TRANSACTION;

    void onDeviceFound(VirtualCallDevice device) throws RemoteException;

    abstract class Stub extends Binder implements IVirtualCallDeviceFoundListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCallDeviceFoundListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the Stub itself only when the binder lives in this
            // process and was registered under DESCRIPTOR by the Stub constructor. In that case
            // calls skip marshalling entirely.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVirtualCallDeviceFoundListener) {
                return (IVirtualCallDeviceFoundListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only FIRST_CALL_TRANSACTION is served here. The device can arrive as null when the
            // sender passed null to writeTypedObject.
            if (code == TRANSACTION_onDeviceFound) {
                data.enforceInterface(DESCRIPTOR);
                onDeviceFound(data.readTypedObject(VirtualCallDevice.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVirtualCallDeviceFoundListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceFound(VirtualCallDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels come from the shared pool, so they are recycled in finally even
                // when transact or readException throws. readException rethrows an exception that
                // the receiving side wrote into the reply.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(device, 0);
                    mRemote.transact(TRANSACTION_onDeviceFound, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
