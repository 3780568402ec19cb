/*
 * Turns an IBinder into an IMiuiHeadsetCallback. It returns null for a null binder and the local
 * object when it implements the interface, and otherwise wraps the binder in a
 * HeadsetCallbackProxy.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MiuiHeadsetCallbackStub extends Binder implements IMiuiHeadsetCallback {

    public static IMiuiHeadsetCallback asInterface(IBinder obj){
        if (obj == null) {
            return null;
        }
        // The descriptor string has to match the one the callback's implementation registers, or
        // the local lookup finds nothing and falls back to the proxy.
        IInterface queryLocalInterface = obj.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiHeadsetCallback");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IMiuiHeadsetCallback)) {
            return new HeadsetCallbackProxy(obj);
        }
        return (IMiuiHeadsetCallback) queryLocalInterface;
    }


}
