/*
 * Builds 128-bit UUIDs from 16-bit short forms by placing four hex digits into a fixed base
 * string.
 */
package com.android.bluetooth.ble;

import java.util.UUID;

public class GattUuids {
    /**
     * Formatting "...." gives "0000....-0000-1000-8000-00805f9b34fb", a string with dots where the
     * short form goes.
     */
    public static final String baseUuidFormat = String.format("0000%4s-0000-1000-8000-00805f9b34fb", "....");
    private static final UUID clientConfigDescriptor = uuidFromShort("2902");
    private static final UUID userDescriptionDescriptor = uuidFromShort("2901");
    public static final UUID immediateAlertService = uuidFromShort("1802");
    public static final UUID linkLossService = uuidFromShort("1803");
    public static final UUID batteryService = uuidFromShort("180f");
    public static final UUID alertNotificationService = uuidFromShort("1811");
    public static final UUID alertLevelCharacteristic = uuidFromShort("2a06");
    public static final UUID batteryLevelCharacteristic = uuidFromShort("2a19");
    public static final UUID newAlertCharacteristic = uuidFromShort("2a46");

    /**
     * Expects exactly four hex digits. For example, "2a19" becomes
     * "00002a19-0000-1000-8000-00805f9b34fb". %4s only pads, so a shorter string gains leading
     * spaces instead of zeros.
     */
    public static UUID uuidFromShort(String str) {
        return UUID.fromString(String.format("0000%4s-0000-1000-8000-00805f9b34fb", str));
    }
}
