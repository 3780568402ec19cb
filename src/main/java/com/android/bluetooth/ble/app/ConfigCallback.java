/*
 * Binder interface for a callback told when a boolean state changes.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface ConfigCallback extends IInterface {
    public abstract void notifyStateChanged(boolean z) throws RemoteException;
}
