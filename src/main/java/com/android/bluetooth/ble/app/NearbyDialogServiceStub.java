/*
 * Dispatches dialog transactions to six abstract methods that a subclass implements. onTransact
 * answers the interface query, sends codes outside its range to Binder, checks the token and
 * switches on the offset. Each case reads its arguments, calls the method, then writes the
 * no-exception header followed by the result as an int or a string.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder side of the nearby dialog API (MiuiNearbyDialogService): the MiHome and fast connect
 * dialogs ask whether a device may connect, read and set device stamps, the pop switch, MiHome
 * records and a saved Wi-Fi key. Transactions are numbered in the order of the methods below.
 */
public abstract class NearbyDialogServiceStub extends Binder implements IInterface {
    /**
     * The token checked by enforceInterface and returned for INTERFACE_TRANSACTION.
     */
    static final String DESCRIPTOR = "com.android.bluetooth.ble.app.INearbyDialogService";

    public NearbyDialogServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract boolean canConnect(String deviceId) throws RemoteException;

    public abstract String getDeviceStamp(String deviceId) throws RemoteException;

    public abstract String getWifiPassword(String ssid) throws RemoteException;

    public abstract int setDelayDevice(String deviceId, String value) throws RemoteException;

    public abstract int setPopSwitch(boolean enabled) throws RemoteException;

    public abstract int updateMiHomeRecord(String deviceId, String record, boolean enabled) throws RemoteException;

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
        // The six methods take offsets 0 through 5; any other code gets Binder's default handling.
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
            return super.onTransact(code, data, reply, flags);
        }
        // A request written with a different token throws SecurityException here, before any
        // method runs.
        data.enforceInterface(DESCRIPTOR);
        switch (code - FIRST_CALL_TRANSACTION) {
            case 0:
                boolean canConnect = canConnect(data.readString());
                reply.writeNoException();
                // The boolean is sent as 1 or 0, and the caller reads it back as an int.
                reply.writeInt(canConnect ? 1 : 0);
                return true;
            case 1:
                String stamp = getDeviceStamp(data.readString());
                reply.writeNoException();
                // A null stamp is written as a null string, so the slot is always present.
                reply.writeString(stamp);
                return true;
            case 2:
                String password = getWifiPassword(data.readString());
                reply.writeNoException();
                reply.writeString(password);
                return true;
            case 3:
                int delay = setDelayDevice(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(delay);
                return true;
            case 4:
                int pop = setPopSwitch(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(pop);
                return true;
            // The range check leaves offset 5 as the only value that reaches default.
            default:
                // Java evaluates arguments left to right, so the reads follow the caller's write
                // order: device id, record, then the flag int.
                int record = updateMiHomeRecord(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(record);
                return true;
        }
    }
}
