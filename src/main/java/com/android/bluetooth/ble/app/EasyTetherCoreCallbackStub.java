/*
 * Receiving side of the EasyTether callback interface: a Binder that implements
 * IEasyTetherCallback and leaves the four callbacks to subclasses. asInterface gives callers
 * either the local object or an EasyTetherCoreCallbackProxy. onTransact unpacks incoming Parcels
 * into calls to those callbacks.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class EasyTetherCoreCallbackStub extends Binder implements IEasyTetherCallback {
    public EasyTetherCoreCallbackStub() {
        // Registering itself under the descriptor lets queryLocalInterface on this binder return
        // this object, which asInterface relies on to skip the proxy in the same process.
        attachInterface(this, "com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
    }

    public static IEasyTetherCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
        // A binder from another process returns null here, so it is wrapped in a proxy that
        // marshals each call.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IEasyTetherCallback)) {
            return new EasyTetherCoreCallbackProxy(iBinder);
        }
        return (IEasyTetherCallback) queryLocalInterface;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 (IBinder.LAST_CALL_TRANSACTION) are user calls, so only those
        // have their interface token checked.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
        }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor
        // string.
        if (code == 1598968902) {
            reply.writeString("com.android.bluetooth.ble.app.IEasyTetherCoreCallback");
            return true;
        }
        // One-way calls from EasyTetherCoreCallbackProxy, read in the order it writes them.
        switch (code) {
            case 1:
                // The map's size, -1 for null, then each key followed by its entry.
                int size = data.readInt();
                HashMap map = size < 0 ? null : new HashMap();
                for (int i = 0; i < size; i++) {
                    map.put(data.readString(), data.readTypedObject(EasyTetherHotspotEntry.CREATOR));
                }
                onDeviceListUpdated(map);
                return true;
            case 2:
                onDeviceRemoved(data.readString());
                return true;
            case 3:
                onHotspotEntryChanged((EasyTetherHotspotEntry) data.readTypedObject(EasyTetherHotspotEntry.CREATOR), data.readInt());
                return true;
            case 4:
                onDeviceStateChanged(data.readString(), data.readInt());
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
