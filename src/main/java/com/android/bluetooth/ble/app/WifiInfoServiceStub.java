package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class WifiInfoServiceStub extends Binder implements IBleAppService {
    /**
     * A null binder gives null. A same-process object of the right type is returned directly;
     * anything else is wrapped in a proxy.
     */
    public static IBleAppService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.android.bluetooth.ble.app.IWifiInfoService");
        if (iin == null || !(iin instanceof IBleAppService)) {
            return new WifiInfoServiceProxy(binder);
        }
        return (IBleAppService) iin;
    }
}
