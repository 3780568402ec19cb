/*
 * Binder stub that receives calls on the descriptor string and hands them to the abstract
 * notifyStateChanged. Transaction 1 carries a single boolean, which is read and forwarded to
 * notifyStateChanged. Code 1598968902 is answered with the descriptor. All other codes go to
 * Binder.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CarSoftApCallbackStub extends Binder implements ConfigCallback {
    /**
     * Only transaction code 1 has a name; every other code yields null.
     */
    public static String getMethodName(int transactionCode) {
        if (transactionCode != 1) {
            return null;
        }
        return "onResult";
    }

    public CarSoftApCallbackStub() {
        // Registering the descriptor lets a same-process queryLocalInterface with this string
        // return this object instead of a proxy.
        attachInterface(this, "com.android.bluetooth.ble.app.IMiuiCarSoftApCallback");
    }

    public IBinder asBinder() {
        return this;
    }

    public int getMaxTransactionId() {
        return 0;
    }

    public String getTransactionName(int transactionCode) {
        return getMethodName(transactionCode);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 must start with the matching descriptor header, or
        // enforceInterface throws before any argument is read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IMiuiCarSoftApCallback");
        }
        if (code == 1598968902) {
            reply.writeString("com.android.bluetooth.ble.app.IMiuiCarSoftApCallback");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // The parcel must hold exactly one boolean after the header; enforceNoDataAvail throws
            // if any bytes remain.
            boolean _arg0 = data.readBoolean();
            data.enforceNoDataAvail();
            notifyStateChanged(_arg0);
            reply.writeNoException();
            return true;
        }
    }
}
