/*
 * Binder stub base for the connect callback. It registers itself under its interface descriptor
 * and turns incoming transactions into calls on the `WifiInfoCallback` methods. Code 1 calls
 * `onSuccess`, code 2 reads an int reason and calls `onFailure`, and an interface query is
 * answered with the descriptor. Other codes go to `Binder`. Subclasses supply the two callback
 * methods.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectCallback extends Binder implements WifiInfoCallback {
    public IBinder asBinder() {
        return (IBinder) this;
    }

    public ConnectCallback() {
        attachInterface(this, "com.android.bluetooth.ble.app.IMiuiConnectApCallback");
    }

    public static String codeToMethodName(int transactionCode) {
        switch (transactionCode) {
            case 1:
                return "onSuccess";
            case 2:
                return "onFailure";
            default:
                return null;
        }
    }

    public int getMaxTransactionId() {
        return 1;
    }

    public String getTransactionName(int transactionCode) {
        return codeToMethodName(transactionCode);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes in the user transaction range must start with the matching descriptor header, so a
        // parcel written for another interface is rejected here.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IMiuiConnectApCallback");
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.android.bluetooth.ble.app.IMiuiConnectApCallback");
            return true;
        } else if (code == 1) {
            onSuccess();
            reply.writeNoException();
            return true;
        } else if (code != 2) {
            return super.onTransact(code, data, reply, flags);
        } else {
            int reason = data.readInt();
            // Bytes left over after the reason make the call fail instead of being silently
            // ignored.
            data.enforceNoDataAvail();
            onFailure(reason);
            reply.writeNoException();
            return true;
        }
    }
}
