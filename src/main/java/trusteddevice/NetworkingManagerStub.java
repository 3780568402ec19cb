/*
 * Static helpers that turn an IBinder into an INetworkingManager and reach the proxy's fallback
 * implementation.
 */
package trusteddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class NetworkingManagerStub extends Binder implements INetworkingManager {
    public static INetworkingManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.continuity.networking.INetworkingManager");
        // An in-process object registered under the descriptor is used directly. Otherwise calls
        // are marshalled through a new NetworkingManagerProxy.
        return (localInterface == null || !(localInterface instanceof INetworkingManager)) ? new NetworkingManagerProxy(iBinder) : (INetworkingManager) localInterface;
    }

    public static INetworkingManager getDefaultImpl() {
        return NetworkingManagerProxy.defaultImpl;
    }
}
