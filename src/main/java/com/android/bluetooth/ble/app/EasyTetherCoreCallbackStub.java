package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub base for the tether callback interface.
 */
public abstract class EasyTetherCoreCallbackStub extends Binder implements IEasyTetherCallback {
    public static IEasyTetherCallback asInterface(IBinder iBinder) {
        // A null binder gives a null interface.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
        // A same-process object is returned directly; anything else is wrapped in a proxy.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IEasyTetherCallback)) {
            return new EasyTetherCoreCallbackProxy(iBinder);
        }
        return (IEasyTetherCallback) queryLocalInterface;
    }
}
