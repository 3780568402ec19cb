/*
 * Base for in-process implementations of the connection service. The constructor attaches this
 * object under the descriptor. queryLocalInterface then finds the object for callers in the same
 * process, and asInterface returns it directly with no parceling. Any other binder is wrapped in a
 * proxy. A null binder yields null.
 */
package continuity.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder side of ConnectionManager. A service in this process is handed back as itself; a remote
 * binder is wrapped in ConnectionManagerProxy.
 */
public abstract class ConnectionManagerStub extends Binder implements ConnectionManager {
    public ConnectionManagerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static ConnectionManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return localInterface instanceof ConnectionManager ? (ConnectionManager) localInterface : new ConnectionManagerProxy(iBinder);
    }
}
