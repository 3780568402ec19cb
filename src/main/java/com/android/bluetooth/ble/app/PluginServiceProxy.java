/*
 * Converts a raw binder into the plugin interface. Null stays null, a same-process object found by
 * the interface descriptor is returned directly, and any remote binder is wrapped in the
 * marshalling proxy.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class PluginServiceProxy extends Binder implements IMiuiHeadsetServicePlugin {
    public static IMiuiHeadsetServicePlugin asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin");
        if (queryLocalInterface != null && (queryLocalInterface instanceof IMiuiHeadsetServicePlugin)) {
            return (IMiuiHeadsetServicePlugin) queryLocalInterface;
        }
        return new MiuiHeadsetServicePluginProxy(binder);
    }
}
