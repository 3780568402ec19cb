/*
 * Binder interface reporting a connect result: success, or failure with an int reason.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface WifiInfoCallback extends IInterface {
    public abstract void onFailure(int i) throws RemoteException;

    public abstract void onSuccess() throws RemoteException;
}
