// Stand-in: MIUI framework's binder callback for BLE device events (miui.bluetooth.ble.IBleEventCallback).
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBleEventCallback extends IInterface {
    boolean onEvent(String device, int event, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IBleEventCallback {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IBleEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null: this stub lacks the Proxy an AIDL-generated stub returns.
         */
        public static IBleEventCallback asInterface(IBinder obj) {
            return obj == null ? null : (IBleEventCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
