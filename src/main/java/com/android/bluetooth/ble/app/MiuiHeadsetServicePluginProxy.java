/*
 * Client-side Binder proxy that turns each headset plugin call into a synchronous transaction on a
 * remote binder. Every method follows one pattern: obtain a request and a reply parcel, write the
 * interface token and then the arguments in a fixed order, and transact with a per-method code. It
 * then rethrows any remote exception through readException, reads an optional string result, and
 * recycles both parcels in finally. The codes and the argument order must match the receiving stub
 * exactly, or the remote side dispatches the wrong method or misreads fields.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MiuiHeadsetServicePluginProxy implements IMiuiHeadsetServicePlugin {
    /**
     * The remote binder that every transaction targets; asBinder returns it unchanged.
     */
    private IBinder binder;

    MiuiHeadsetServicePluginProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public void changeAncLevel(String level, BluetoothDevice bluetoothDevice) throws RemoteException {
        // Parcel.obtain(IBinder) ties the request parcel to this binder, and the interface token
        // lets the stub reject a parcel meant for another interface. Code 10 carries the level
        // string, then the device.
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeString(level);
            // writeTypedObject writes a presence marker first, so a null device is sent as absent
            // rather than failing here.
            data.writeTypedObject(bluetoothDevice, 0);
            this.binder.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void changeAncMode(int mode, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeInt(mode);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 9 writes the mode int before the device, unlike getCommonConfig, where the
            // device comes first.
            this.binder.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void changePlayStatus(int status, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeInt(status);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 8 sends the status, then the device; flags 0 make the call block until the
            // remote side replies.
            this.binder.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String checkSupport(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 1. The reply string is read only after readException, so a remote failure is
            // thrown instead of returning a value; the string itself may be null.
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 4 sends only the device, and the reply carries nothing but a possible
            // exception.
            this.binder.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void disconnect(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 5, with the same shape as connect.
            this.binder.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getCommonConfig(BluetoothDevice bluetoothDevice, String config) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            data.writeString(config);
            // Code 15 writes the device before the config string; no value is read back, only a
            // possible exception.
            this.binder.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getDeviceConfig(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 12 sends only the device; nothing but an exception is read back.
            this.binder.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getDeviceInfo(String address) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeString(address);
            // Code 11 takes an address string instead of a device object and returns the reply
            // string.
            this.binder.transact(11, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void localOta(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 13 sends only the device.
            this.binder.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void register(IMiuiHeadsetCallback iMiuiHeadsetCallback) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            // writeStrongInterface sends the callback's binder so the remote side can call back
            // into this process; code 2 registers it without a device.
            data.writeStrongInterface(iMiuiHeadsetCallback);
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallbackDevice(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeStrongInterface(iMiuiHeadsetCallback);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 16 sends the callback first, then the device; swapping them would make the stub
            // misread the parcel.
            this.binder.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String setCommonCommand(int command, String value, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeInt(command);
            data.writeString(value);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 14 sends the command, value and device in that order and returns the reply
            // string, which may be null.
            this.binder.transact(14, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setFunKey(int key, int function, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeInt(key);
            data.writeInt(function);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 6 sends two ints, key then function; values passed in swapped order are not
            // detected here.
            this.binder.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startOta(BluetoothDevice bluetoothDevice, String path, String version, String options) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeTypedObject(bluetoothDevice, 0);
            data.writeString(path);
            data.writeString(version);
            data.writeString(options);
            // Code 7 sends the device, then the path, version and options strings, each of which
            // may be null.
            this.binder.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregister(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
            data.writeStrongInterface(iMiuiHeadsetCallback);
            data.writeTypedObject(bluetoothDevice, 0);
            // Code 3 unregisters by callback and device, written in the same order
            // registerCallbackDevice uses.
            this.binder.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
