/*
 * The client side of a binder interface. Each method writes the interface token and its arguments
 * into a pooled Parcel and sends them with a fixed transaction code. It then rethrows any remote
 * exception found in the reply and recycles both Parcels.
 */
package app.download.ipc;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The proxy of a remote download manager: each call is one binder transaction. */
class BaseUpdateRunnable implements AppDownloadManager {
    private static final String DESCRIPTOR = "com.xiaomi.market.IAppDownloadManager";
    private final IBinder remote;

    BaseUpdateRunnable(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void reportStatus(String name, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the remote's descriptor, or the remote side rejects the call.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            data.writeInt(status);
            // This call uses code FIRST_CALL_TRANSACTION and requestDownload uses +1; both must
            // match the remote interface's method order. Flag 0 makes the call synchronous,
            // blocking until the reply arrives.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception the remote wrote into the reply, so remote failures reach the
            // caller as exceptions.
            reply.readException();
        } finally {
            // Recycled in finally so both Parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void requestDownload(Uri uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Uri.writeToParcel also encodes null, so a null uri is sent as a null marker.
            Uri.writeToParcel(data, uri);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
