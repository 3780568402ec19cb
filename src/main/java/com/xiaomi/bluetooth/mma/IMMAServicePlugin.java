/*
 * A synchronous binder contract for driving MMA on a Bluetooth device: registering an event
 * callback, pushing data, switching a device on or off for a service, and reading or writing a
 * named function value. Unlike the callback interfaces, every call here blocks. Proxy writes the
 * arguments, transacts with a reply parcel, rethrows any exception the remote side recorded, then
 * reads the return value. Stub mirrors this: it reads the arguments in the same order, calls the
 * implementation, writes a no-exception marker and then the result. Callbacks passed in travel as
 * binders and are rewrapped on the receiving side by their own asInterface.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The MMA service the plugin exposes to the base: register, send data, (de)activate a device and
 * read or set a function of it.
 */
public interface IMMAServicePlugin extends IInterface {
    void registerMMAService(BluetoothDevice device, int service, int connType, int role, IMMAServiceEventCallback callback) throws RemoteException;

    boolean sendMMAServiceData(BluetoothDevice device, byte[] data, int packetCount) throws RemoteException;

    boolean setActiveDevice(BluetoothDevice device, int service) throws RemoteException;

    boolean setDeactiveDevice(BluetoothDevice device, int service, boolean disableAllDevices) throws RemoteException;

    String getFunctionStatus(BluetoothDevice device, String key) throws RemoteException;

    void setFunctionStatus(BluetoothDevice device, String key, String value, IMMAServiceFunctionStatusCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMMAServicePlugin {
        /**
         * Must match on both ends; enforceInterface checks it for every numbered transaction.
         */
        public static final String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAServicePlugin";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the implementation lives in this process, callers get it directly, so calls run on
         * the caller's thread with no parceling.
         */
        public static IMMAServicePlugin asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMMAServicePlugin) {
                return (IMMAServicePlugin) iin;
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
                    // Reads device flag and device, then service, connType and role in that order.
                    // The callback arrives as a strong binder and is rewrapped as an
                    // IMMAServiceEventCallback; a null binder gives a null callback.
                    registerMMAService((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readInt(), data.readInt(), data.readInt(), IMMAServiceEventCallback.Stub.asInterface(data.readStrongBinder()));
                    // Even a void call writes the no-exception marker, which the Proxy's
                    // readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray allocates a new array from the parcel, and a null array sent
                    // by the Proxy comes back as null.
                    boolean _result = sendMMAServiceData((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    // Booleans cross as ints: 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = setActiveDevice((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // disableAllDevices is carried as an int and read as true for any nonzero
                    // value.
                    boolean _result = setDeactiveDevice((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getFunctionStatus((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readString());
                    reply.writeNoException();
                    // A null status string stays null through writeString and readString.
                    reply.writeString(_result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // The call returns nothing on the wire, so any outcome of setting the function
                    // can reach the requester only through the rewrapped callback.
                    setFunctionStatus((data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null), data.readString(), data.readString(), IMMAServiceFunctionStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMMAServicePlugin {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerMMAService(BluetoothDevice device, int service, int connType, int role, IMMAServiceEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // A reply parcel is needed because, unlike the callbacks, these calls block until
                // the remote side returns.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(service);
                    _data.writeInt(connType);
                    _data.writeInt(role);
                    // Sends the callback's binder, or null when none is given; the Stub rewraps
                    // it.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous.
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded; for a void call this is the
                    // only thing read from the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean sendMMAServiceData(BluetoothDevice device, byte[] data, int packetCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeByteArray(data);
                    _data.writeInt(packetCount);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is read as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setActiveDevice(BluetoothDevice device, int service) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(service);
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDeactiveDevice(BluetoothDevice device, int service, boolean disableAllDevices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(service);
                    // Written as 1 or 0 to match the Stub's nonzero test.
                    _data.writeInt(disableAllDevices ? 1 : 0);
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFunctionStatus(BluetoothDevice device, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(key);
                    mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the remote implementation returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFunctionStatus(BluetoothDevice device, String key, String value, IMMAServiceFunctionStatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(key);
                    _data.writeString(value);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Blocks until the remote setFunctionStatus returns; the result of the change
                    // itself comes back through the callback.
                    mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
