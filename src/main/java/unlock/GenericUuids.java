/*
 * Holds the GATT service and characteristic UUIDs the properties use, mostly built from 16-bit
 * short forms via GattUuids.uuidFromShort, plus a MAC-prefix check.
 */
package unlock;

import android.text.TextUtils;

import com.android.bluetooth.ble.GattUuids;

import java.util.UUID;

public class GenericUuids {
    public static final UUID serviceUuid = GattUuids.uuidFromShort("fee1");
    public static final UUID deviceInfoUuid = GattUuids.uuidFromShort("fed0");
    public static final UUID pairUuid = GattUuids.uuidFromShort("fed1");
    public static final UUID bindUuid = GattUuids.uuidFromShort("fed2");
    public static final UUID unbindUuid = GattUuids.uuidFromShort("fedd");
    public static final UUID resetUuid = GattUuids.uuidFromShort("fede");
    /**
     * batteryUuid and versionUuid alias the immediate-alert service and alert-level characteristic
     * rather than separate short UUIDs.
     */
    public static final UUID batteryUuid = GattUuids.immediateAlertService;
    public static final UUID versionUuid = GattUuids.alertLevelCharacteristic;
    public static final UUID miServiceUuid = GattUuids.uuidFromShort("fee0");
    public static final UUID dataUuid = GattUuids.uuidFromShort("ff01");
    public static final UUID rssiUuid = GattUuids.uuidFromShort("ff04");
    public static final UUID wifiUuid = GattUuids.uuidFromShort("ff05");
    public static final UUID timeUuid = GattUuids.uuidFromShort("ff06");
    public static final UUID bleCommandUuid = GattUuids.uuidFromShort("ff07");
    public static final UUID subscribeUuid = GattUuids.uuidFromShort("ff10");
    /**
     * A full 128-bit UUID, not a short form; MiServiceSubscribeProperty listens on it alongside
     * subscribeUuid.
     */
    public static final UUID extendedUuid = UUID.fromString("00000010-0000-3512-2118-0009af100700");
    public static final UUID heartRateUuid = GattUuids.uuidFromShort("1812");

    /**
     * False for null or empty input; otherwise a case-sensitive prefix test, so an address written
     * as 88:0f:10:... does not match.
     */
    public static boolean isMiMacAddress(String macAddress) {
        return !TextUtils.isEmpty(macAddress) && macAddress.startsWith("88:0F:10:");
    }
}
