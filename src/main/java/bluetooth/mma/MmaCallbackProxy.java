/*
 * Client-side proxy that turns MmaCallback calls into Parcels and sends them over the wrapped
 * binder, with transaction code 1 for status and 2 for result. Each call writes the interface
 * token, the device as a typed object, the function name and the value. The parcel is recycled
 * even when transact throws.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MmaCallbackProxy implements MmaCallback {
    private IBinder remoteBinder;

    MmaCallbackProxy(IBinder binder) {
        this.remoteBinder = binder;
    }

    @Override
    public void onFunctionStatus(BluetoothDevice device, String function, String status) throws RemoteException {
        Parcel parcel = Parcel.obtain(this.asBinder());
        try {
            parcel.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
            parcel.writeTypedObject(device, 0);
            parcel.writeString(function);
            parcel.writeString(status);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call returns
            // without waiting for the remote side.
            remoteBinder.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void onFunctionResult(BluetoothDevice device, String function, int result) throws RemoteException {
        Parcel parcel = Parcel.obtain(this.asBinder());
        try {
            parcel.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
            parcel.writeTypedObject(device, 0);
            parcel.writeString(function);
            parcel.writeInt(result);
            remoteBinder.transact(2, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remoteBinder;
    }
}
