/*
 * Client-side Binder proxy for the fast-connect callback interface. Each method writes the
 * interface token and its arguments into a Parcel and sends it as a one-way transaction to the
 * remote binder, so calls return without waiting for the receiver. Transaction codes 1 to 5 and
 * the write order in each method must match what the receiving stub reads.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class FastConnectClientCallBackProxy implements FastConnectClientCallback {
    private IBinder remote;

    FastConnectClientCallBackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void deviceConnectionState(String type, int connectionState, String device) throws RemoteException {
        // Parcel.obtain(IBinder) ties the parcel to the remote binder; recycle in finally returns
        // it to the pool even if transact throws.
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            _data.writeString(type);
            _data.writeInt(connectionState);
            _data.writeString(device);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and exceptions thrown by
            // the receiver never come back here.
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void deviceBondStateUpdate(String type, int bondState) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            _data.writeString(type);
            _data.writeInt(bondState);
            this.remote.transact(2, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void deviceBleAdvDataUpdate(String type, BluetoothDevice bluetoothDevice, byte[] advData, byte[] rspData) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            _data.writeString(type);
            // writeTypedObject writes a presence marker before the device, so a null device is
            // encoded and read back as null.
            _data.writeTypedObject(bluetoothDevice, 0);
            _data.writeByteArray(advData);
            _data.writeByteArray(rspData);
            this.remote.transact(3, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void deviceBatteryStateUpdate(String type, boolean isCharging, int left, int right, int carl, int carr) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            _data.writeString(type);
            _data.writeBoolean(isCharging);
            _data.writeInt(left);
            _data.writeInt(right);
            _data.writeInt(carl);
            _data.writeInt(carr);
            this.remote.transact(4, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void closeDialog() throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            this.remote.transact(5, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
