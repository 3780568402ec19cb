/*
 * Turns a binder received from a client into an MmaServiceEventCallback. asInterface returns null
 * for a null binder. It returns the local object itself when the binder lives in this process and
 * implements the interface, and otherwise a proxy that forwards calls over binder.
 */
package bluetooth.mma;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MmaServiceEventCallbackStub extends Binder implements MmaServiceEventCallback {
    public static MmaServiceEventCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.xiaomi.bluetooth.mma.IMMAServiceEventCallback");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof MmaServiceEventCallback)) {
            return new MmaServiceEventCallbackProxy(binder);
        }
        return (MmaServiceEventCallback) queryLocalInterface;
    }
}
