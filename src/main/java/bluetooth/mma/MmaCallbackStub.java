package bluetooth.mma;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MmaCallbackStub extends Binder implements MmaCallback {
    public static MmaCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            // A binder in the same process returns its local object, which is called directly.
            // Otherwise a proxy wraps the remote binder.
            IInterface iInterface = binder.queryLocalInterface("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
            return (iInterface != null && iInterface instanceof MmaCallback) ? (MmaCallback) iInterface : new MmaCallbackProxy(binder);
        }
    }
}
