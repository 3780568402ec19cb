/*
 * Gathers the UUIDs of the service used by the login and authorise properties and of its
 * characteristics, all built from 16-bit short forms; PropertyFactory pairs serviceUuid with
 * startUuid for property 107.
 */
package unlock;

import com.android.bluetooth.ble.GattUuids;

import java.util.UUID;

public class MiServiceUuids {
    public static final UUID serviceUuid = GattUuids.uuidFromShort("fe95");
    public static final UUID startUuid = GattUuids.uuidFromShort("1001");
    public static final UUID tickUuid = GattUuids.uuidFromShort("1002");
    public static final UUID ackUuid = GattUuids.uuidFromShort("1003");
    public static final UUID resultUuid = GattUuids.uuidFromShort("1004");
    public static final UUID keyUuid = GattUuids.uuidFromShort("1005");
    public static final UUID sessionUuid = GattUuids.uuidFromShort("1006");
    public static final UUID statusUuid = GattUuids.uuidFromShort("1007");
    public static final UUID extraUuid = GattUuids.uuidFromShort("1008");
}
