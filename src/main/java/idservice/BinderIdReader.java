/*
 * Makes one synchronous Binder call and decodes a single string reply. Subclasses fix the
 * descriptor and the transaction code.
 */
package idservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Reads a device id from a vendor id service: one call with the service's descriptor, a string back. */
public class BinderIdReader {
    private final IBinder binder;
    private final String descriptor;
    private final int code;

    public BinderIdReader(IBinder binder, String descriptor, int code) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.code = code;
    }

    public String readId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match the descriptor the remote service checks.
            data.writeInterfaceToken(descriptor);
            // Flags 0 makes a blocking call that waits for the reply.
            binder.transact(code, data, reply, 0);
            // Throws again, on this side, any exception the service wrote into the reply.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
