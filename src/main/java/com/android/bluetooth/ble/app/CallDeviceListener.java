/*
 * Receives device-found callbacks over Binder. A remote caller sends transaction 1 with a parceled
 * VirtualCallDevice, and onTransact unmarshals it and passes it to the subclass's onDeviceFound,
 * the one abstract method left. The descriptor attached in the constructor must match the one the
 * sender writes, because every call transaction checks it first.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.bluetooth.virtualCall.VirtualCallDevice;

public abstract class CallDeviceListener extends Binder implements IVirtualCallDeviceFoundListener2 {
    public CallDeviceListener() {
        // Registers this object under the descriptor, so queryLocalInterface with that string
        // returns it directly to callers in the same process.
        attachInterface(this, "com.android.bluetooth.ble.app.IVirtualCallDeviceFoundListener");
    }

    /**
     * Only code 1 has a name; every other code, including the system ones, gives null.
     */
    public static String describeTransaction(int code) {
        if (code == 1) {
            return "onDeviceFound";
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int getMaxTransactionId() {
        return 0;
    }

    @Override
    public String getTransactionName(int code) {
        return describeTransaction(code);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through LAST_CALL_TRANSACTION (0x00ffffff) are call transactions, so only they
        // must carry the interface token; system codes skip the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IVirtualCallDeviceFoundListener");
        }
        // This is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor and nothing
        // else.
        if (code == 1598968902) {
            reply.writeString("com.android.bluetooth.ble.app.IVirtualCallDeviceFoundListener");
            return true;
        } else if (code == 1) {
            VirtualCallDevice device = (VirtualCallDevice) data.readTypedObject(VirtualCallDevice.CREATOR);
            // Throws if unread bytes remain, so a parcel with extra fields is rejected before the
            // callback runs.
            data.enforceNoDataAvail();
            onDeviceFound(device);
            reply.writeNoException();
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
    }


}
