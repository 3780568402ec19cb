/*
 * A single lookup: the service manager returns the binder registered under a service name. Callers
 * then wrap that binder through the matching stub's asInterface.
 */
package continuity.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The continuity service manager: hands out the binder of a named continuity service (for
 * example "continuity_connection"), or null when it has none by that name.
 */
public interface ServiceManager extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.IServiceManager";

    IBinder getService(String name) throws RemoteException;
}
