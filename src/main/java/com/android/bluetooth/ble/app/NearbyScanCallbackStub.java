/*
 * Receives binder calls for a nearby-scan callback interface and passes them to abstract callback
 * methods that a subclass implements. The constructor registers the object under the interface
 * descriptor, so asInterface in the same process finds it through queryLocalInterface and skips
 * the proxy. onTransact checks the descriptor token on call codes, answers a descriptor query, and
 * maps codes 1 to 3 onto the start, stop and result callbacks.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NearbyScanCallbackStub extends Binder implements NearbyScanCallback {
    public NearbyScanCallbackStub() {
        // This descriptor must match the strings in asInterface and onTransact, or the local
        // lookup and the token checks fail.
        attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
    }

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

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
        }
        // Replies with the descriptor string instead of calling a callback.
        if (code == 1598968902) {
            reply.writeString("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
            return true;
        }
        // One-way calls from NearbyScanCallbackProxy: 1 start, 2 stop, 3 result.
        if (code == 1) {
            onScanStart();
            return true;
        }
        if (code == 2) {
            onScanStop();
            return true;
        }
        if (code == 3) {
            // Reads the scan result first and the extra info second, so the sender must write them
            // in that order; an entry written as null reads back as null.
            ScanResult scanResult = data.readTypedObject(ScanResult.CREATOR);
            notifyScanResult(scanResult, (MiuiNearbyScanInfoV2) data.readTypedObject(MiuiNearbyScanInfoV2.CREATOR));
            return true;
        }
        // Any code not handled above goes to the Binder base class.
        return super.onTransact(code, data, reply, flags);
    }
}
