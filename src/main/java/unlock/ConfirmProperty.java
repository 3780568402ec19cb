/*
 * A SimpleProperty with id 5 on the immediate-alert service's alert-level characteristic;
 * permission flags 2 allow only writes.
 */
package unlock;

import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;

public class ConfirmProperty extends SimpleProperty {
    public ConfirmProperty(GattPeripheral peripheral) {
        super(peripheral, 5, GattUuids.immediateAlertService,
                GattUuids.alertLevelCharacteristic, 2);
    }

    @Override
    public boolean write(byte[] data) {
        // Rejects null or empty data before any GATT write.
        if (data == null || data.length < 1) {
            return false;
        }
        return super.write(data);
    }
}
