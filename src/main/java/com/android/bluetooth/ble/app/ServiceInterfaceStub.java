/*
 * Turns a binder registered under the IVirtualCallConnectionService descriptor into a
 * VirtualCallController.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ServiceInterfaceStub extends Binder implements VirtualCallController {
    public static VirtualCallController asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IVirtualCallConnectionService");
        // A same-process object implementing VirtualCallController is returned as is. Any other
        // non-null binder, including one whose local interface doesn't match, is wrapped in a
        // VirtualCallConnectionProxy.
        if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof VirtualCallController)) {
            return new VirtualCallConnectionProxy(iBinder);
        }
        return (VirtualCallController) iInterfaceQueryLocalInterface;
    }
}
