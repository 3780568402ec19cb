/*
 * Three UUIDs built from 16-bit short forms via GattUuids.uuidFromShort.
 */
package unlock;

import com.android.bluetooth.ble.GattUuids;

import java.util.UUID;

public class SmartHomeUuids {
    public static final UUID fastPairUuid = GattUuids.uuidFromShort("fe91");
    public static final UUID ledUuid = GattUuids.uuidFromShort("33f1");
    public static final UUID ledNotifyUuid = GattUuids.uuidFromShort("33f2");
}
