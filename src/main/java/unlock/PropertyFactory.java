/*
 * Maps numeric property ids to BleProperty implementations and to the service UUIDs each property
 * needs. Ids 5, 6, 7, 8 and 107 become SimpleProperty variants with fixed UUIDs and permission
 * flags, while 1, 4, 108, 1025 and 1026 get dedicated classes.
 */
package unlock;

import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;
import com.android.bluetooth.ble.UnlockHelper;

import java.util.ArrayList;
import java.util.UUID;

public class PropertyFactory {
    public static BleProperty createProperty(GattPeripheral peripheral, int propertyId) {
        if (5 == propertyId) {
            return new ConfirmProperty(peripheral);
        } else if (6 == propertyId) {
            // Permission flags 5 allow get and notify, 3 allow get and set, 2 allow set only, and
            // 65535 sets every bit.
            return new SimpleProperty(peripheral, propertyId, GattUuids.batteryService,
                    GattUuids.batteryLevelCharacteristic, 5);
        } else if (7 == propertyId) {
            return new SimpleProperty(peripheral, propertyId, GattUuids.linkLossService,
                    GattUuids.alertLevelCharacteristic, 3);
        } else if (1 == propertyId) {
            // Id 1 picks one of two unlock implementations by asking UnlockHelper about this
            // device's address.
            if (UnlockHelper.isNewUuidDevice(peripheral.getContext(), peripheral.getAddress())) {
                return new UnlockPropertyV2(peripheral);
            } else {
                return new UnlockProperty(peripheral);
            }
        } else if (4 == propertyId) {
            return new PayProperty(peripheral);
        } else if (108 == propertyId) {
            return new MiServiceSubscribeProperty(peripheral);
        } else if (107 == propertyId) {
            return new SimpleProperty(peripheral, propertyId, MiServiceUuids.serviceUuid, MiServiceUuids.startUuid,
                    65535);
        } else if (8 == propertyId) {
            return new SimpleProperty(peripheral, propertyId, GattUuids.alertNotificationService,
                    GattUuids.newAlertCharacteristic, 2);
        } else if (1025 == propertyId) {
            return new MiServiceLoginProperty(peripheral);
        } else if (1026 == propertyId) {
            return new MiServiceAuthoriseProperty(peripheral);
        } else {
            // Unknown ids yield an UnsupportedProperty rather than null, so this method always
            // returns an object.
            return new UnsupportedProperty(null);
        }
    }

    public static UUID[] getServiceUuids(int propertyId) {
        ArrayList<UUID> uuids = new ArrayList<UUID>();
        // Ids 1, 2, 4 and 101–106 need the generic service and id 5 the immediate-alert service;
        // any other id, such as 6, 7, 8, 107, 108, 1025 or 1026, adds nothing.
        switch(propertyId) {
            case 1:
                uuids.add(GenericUuids.miServiceUuid);
                break;
            case 2:
                uuids.add(GenericUuids.miServiceUuid);
                break;
            case 4:
                uuids.add(GenericUuids.miServiceUuid);
                break;
            case 5:
                uuids.add(GattUuids.immediateAlertService);
                break;
            case 101: //fall-through
            case 102: //fall-through
            case 103: //fall-through
            case 104: //fall-through
            case 105: //fall-through
            case 106:
                uuids.add(GenericUuids.miServiceUuid);
                break;
        }

        // Returns null rather than an empty array when the id lists no service.
        return uuids.isEmpty() ? null : uuids.toArray(new UUID[uuids.size()]);
    }

}
