/*
 * Carries the one-way result of setting a named function on an MMA device back to the requester:
 * either success with a value or failure with an integer code. Stub decodes incoming transactions
 * and calls the two abstract methods, while Proxy, which asInterface returns for a binder in
 * another process, encodes them. Both sides share one parcel layout: device flag, optional device,
 * key, then either a value string or a code. Neither side waits for a reply.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer to an MMA function request, under the descriptor the base's MmaCallbackStub answers:
 * 1 success with the value (onFunctionStatus there), 2 error code (onFunctionResult there).
 */
public interface IMMAServiceFunctionStatusCallback extends IInterface {
    void functionSuccess(BluetoothDevice device, String key, String value) throws RemoteException;

    void functionError(BluetoothDevice device, String key, int code) throws RemoteException;

    abstract class Stub extends Binder implements IMMAServiceFunctionStatusCallback {
        public static final String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMMAServiceFunctionStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process resolves to the implementation itself, so calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMMAServiceFunctionStatusCallback) {
                return (IMMAServiceFunctionStatusCallback) iin;
            }
            return new Proxy(obj);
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
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read left to right: flag, the device if the flag is nonzero,
                    // key, then value.
                    functionSuccess((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readString(), data.readString());
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as success, except that the last field is an int code instead of
                    // a string.
                    functionError((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readString(), data.readInt());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMMAServiceFunctionStatusCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void functionSuccess(BluetoothDevice device, String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence marker 1 or 0 comes before the optional device, so the Stub
                    // knows whether to unparcel one.
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(key);
                    _data.writeString(value);
                    // One-way transact with no reply parcel, so the sender is not held up by the
                    // callback's work.
                    mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void functionError(BluetoothDevice device, String key, int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(key);
                    _data.writeInt(code);
                    // Code 2 must match the case the Stub sends to functionError.
                    mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
