package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class NearbyScanCallbackStub extends Binder implements NearbyScanCallback {
    /**
     * A null binder returns null. A same-process binder with a matching local interface is used
     * directly; otherwise it is wrapped in a proxy that calls transact.
     */
    public static NearbyScanCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface iInterface = obj.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
        return (iInterface == null || !(iInterface instanceof NearbyScanCallback)) ? new NearbyScanCallbackProxy(
            obj
        ) : (NearbyScanCallback) iInterface;
    }
}
