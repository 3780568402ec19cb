/*
 * Base for in-process implementations of the service manager. asInterface returns the attached
 * local object when one is found, wraps any other binder in Proxy, and turns null into null. Proxy
 * sends the name as one string after the token.
 */
package continuity.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of ServiceManager. A manager in this process is handed back as itself; a remote
 * binder is wrapped in a proxy that sends getService as the first call transaction.
 */
public abstract class ServiceManagerStub extends Binder implements ServiceManager {
    public ServiceManagerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static ServiceManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return localInterface instanceof ServiceManager ? (ServiceManager) localInterface : new Proxy(iBinder);
    }

    /**
     * Sends getService as the one transaction, FIRST_CALL_TRANSACTION.
     */
    private static final class Proxy implements ServiceManager {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            // Both parcels are recycled in the finally block, on success and on a remote exception
            // alike. readException must come before readStrongBinder, because the reply starts
            // with the exception header. The returned binder may be null.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(name);
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readStrongBinder();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
