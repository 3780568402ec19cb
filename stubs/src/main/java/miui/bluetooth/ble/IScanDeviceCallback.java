// Stand-in: MIUI framework's binder callback for devices found by a Mi BLE scan (miui.bluetooth.ble.IScanDeviceCallback).
package miui.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanDeviceCallback extends IInterface {
    void onScanDevice(int scanId, BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException;

    abstract class Stub extends Binder implements IScanDeviceCallback {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IScanDeviceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanDeviceCallback asInterface(IBinder obj) {
            // A binder from another process gives null here; AIDL-generated code wraps it in a
            // proxy.
            return obj == null ? null : (IScanDeviceCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
