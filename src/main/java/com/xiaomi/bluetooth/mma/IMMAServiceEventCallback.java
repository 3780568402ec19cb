/*
 * Defines the one-way binder callback that carries MMA status changes, data packets and errors for
 * a device to the client that registered it. Stub is the receiving side: asInterface returns the
 * local object when the binder lives in this process and wraps a remote binder in Proxy otherwise,
 * and onTransact unpacks each numbered call. Proxy is the sending side and writes arguments in
 * exactly the order onTransact reads them, so the two must change together. Every call is
 * fire-and-forget: no reply parcel is requested and the sender does not wait for the receiver.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The MMA event callback a client registers for a device, under the descriptor the base's
 * MmaServiceEventCallbackStub answers: 1 status, 2 data, 3 error (the same transactions as
 * onStatusChanged, onData and onError there).
 */
public interface IMMAServiceEventCallback extends IInterface {
    void onMMAServiceStatus(BluetoothDevice device, int status) throws RemoteException;

    void onMMAServiceData(BluetoothDevice device, byte[] data) throws RemoteException;

    void onError(int code, int subCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMMAServiceEventCallback {
        /**
         * Every Proxy call writes this as its interface token and enforceInterface checks it on
         * receipt, so both ends must use the same string.
         */
        public static final String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAServiceEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself if it was created in this process, and
         * otherwise a Proxy that packs calls into parcels.
         */
        public static IMMAServiceEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMMAServiceEventCallback) {
                return (IMMAServiceEventCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without calling any callback method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Rejects a parcel whose interface token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the presence flag is read first,
                    // then the device only if the flag is nonzero, then the status, matching the
                    // Proxy's write order.
                    onMMAServiceStatus((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readInt());
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onMMAServiceData((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.createByteArray());
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readInt(), data.readString());
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMMAServiceEventCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMMAServiceStatus(BluetoothDevice device, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null device is sent as a single 0; otherwise a 1 is followed by the
                    // device's parcel form, and the receiver uses this flag to decide whether to
                    // unparcel a device.
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(status);
                    // FLAG_ONEWAY with a null reply: the call returns once the transaction is
                    // queued, so a failure in the receiver's handler is not reported back here.
                    mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even if transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onMMAServiceData(BluetoothDevice device, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeByteArray(data);
                    mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(int code, int subCode, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeInt(subCode);
                    _data.writeString(message);
                    mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
