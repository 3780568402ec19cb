package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class WifiInfoServiceStub extends Binder implements IWifiInfoService {
    /**
     * A null binder gives null. A same-process object of the right type is returned directly;
     * anything else is wrapped in a proxy.
     */
    public static IWifiInfoService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.android.bluetooth.ble.app.IWifiInfoService");
        if (iin == null || !(iin instanceof IWifiInfoService)) {
            return new WifiInfoServiceProxy(binder);
        }
        return (IWifiInfoService) iin;
    }
}
