/*
 * Base binder for the plugin interface. asInterface returns null for a null binder, the local
 * object when the descriptor query yields an MmaPlugin, and otherwise a proxy around the remote
 * binder.
 */
package bluetooth.mma;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MmaPluginStub extends Binder implements MmaPlugin {

    public static MmaPlugin asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        } else {
            IInterface iInterface = iBinder.queryLocalInterface("com.xiaomi.bluetooth.mma.IMMAServicePlugin");
            return iInterface != null && iInterface instanceof MmaPlugin ? (MmaPlugin)iInterface : new MmaPluginProxy(iBinder);
        }
    }
}
