package bluetooth.finder;

import android.hardware.bluetooth.finder.Eid;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the finder binder interface. Flag 0 makes each transact block until the reply
 * arrives.
 */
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
    public void reportEids(Eid[] eidArr) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            // The token must match the descriptor the remote side checks, or the call is rejected.
            obtain.writeInterfaceToken("android.hardware.bluetooth.finder.IBluetoothFinder");
            obtain.writeTypedArray(eidArr, 0);
            // Codes 1 and 2 must match the transaction codes the service assigns to these methods.
            remote.transact(1, obtain, obtain2, 0);
            // Rethrows any exception the service wrote into the reply.
            obtain2.readException();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void setScanEnabled(boolean z) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("android.hardware.bluetooth.finder.IBluetoothFinder");
            obtain.writeBoolean(z);
            remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
