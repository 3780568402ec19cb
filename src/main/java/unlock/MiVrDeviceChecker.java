/*
 * Identifies a device by the name the default Bluetooth adapter reports for its address.
 */
package unlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.android.bluetooth.ble.GattUuids;

import java.util.UUID;

public class MiVrDeviceChecker {
    public static final UUID vrServiceUuid = GattUuids.uuidFromShort("f000");

    /**
     * False when there is no adapter, no device or an empty name; otherwise true only for names
     * that begin, case-sensitively, with the fixed prefix.
     */
    public static boolean isMiVrDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (null != device) {
                String name = device.getName();
                return !TextUtils.isEmpty(name) && name.startsWith("MiVR_");
            }
        }

        return false;
    }
}
