/*
 * Client-side binder proxy. Each call writes the interface descriptor and its arguments into a
 * Parcel, sends the parcel synchronously over the held IBinder under a fixed transaction code,
 * then rethrows any exception that the reply reports.
 */
package bluetooth.finder;

import android.hardware.bluetooth.finder.Eid;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BluetoothFinderProxy implements BluetoothFinder {
    private IBinder remote;

    BluetoothFinderProxy(IBinder iBinder) {
        this.remote = iBinder;
    }


    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void reportEids(Eid[] eids) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor goes first so the receiver can check which interface the parcel is
            // meant for.
            data.writeInterfaceToken("android.hardware.bluetooth.finder.IBluetoothFinder");
            data.writeTypedArray(eids, 0);
            // Code 1 selects reportEids, and flag 0 makes the call block until the reply arrives.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setScanEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.hardware.bluetooth.finder.IBluetoothFinder");
            data.writeBoolean(enabled);
            // Code 2 selects setScanEnabled.
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
