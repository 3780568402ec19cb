// Stand-in: MIUI framework's binder callback that hands system notifications to a bound BLE device's app (miui.bluetooth.ble.ISystemNotificationCallback).
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemNotificationCallback extends IInterface {
    void onSystemNotification(String device, int event, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements ISystemNotificationCallback {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.ISystemNotificationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemNotificationCallback asInterface(IBinder obj) {
            // A binder from another process gives null here; AIDL-generated code wraps it in a
            // proxy.
            return obj == null ? null : (ISystemNotificationCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
