/*
 * Parses advertisement service-data headers whose first byte is 22 or 77 into a combined type id,
 * status bits and extra flags, and formats device keys from a type and a subtype. The two header
 * layouts put fields at different offsets, and a fixed list of extended type ids moves the status
 * and flag fields to other bytes.
 */
package com.android.bluetooth.ble.app;

import android.os.ParcelUuid;

import java.util.Locale;

public class BleAdvertisementUtil {
    static final byte[] FLAG_BYTES = new byte[]{(byte) 1, (byte) 1, (byte) 1};
    static final ParcelUuid MI_SERVICE_UUID_FE95 = ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    static final byte[] SERVICE_DATA_HEADER = new byte[]{(byte) 7, (byte) 15, (byte) 0, (byte) 2, (byte) 32};
    static final byte[] SERVICE_DATA_TYPE_16 = new byte[]{(byte) 22};
    static final byte[] SERVICE_DATA_TYPE_4D = new byte[]{(byte) 77};
    static final ParcelUuid UUID_FDAA = ParcelUuid.fromString("0000fdaa-0000-1000-8000-00805f9b34fb");
    static final ParcelUuid UUID_FDEE = ParcelUuid.fromString("0000fdee-0000-1000-8000-00805f9b34fb");

    /**
     * Requires a non-empty array; the two accepted values match SERVICE_DATA_TYPE_16 and
     * SERVICE_DATA_TYPE_4D.
     */
    static boolean isServiceDataHeader(byte[] header) {
        return header[0] == (byte) 22 || header[0] == (byte) 77;
    }

    static String buildDeviceKey(int deviceTypeId, int subtypeId) {
        // The type is six hex digits; extended types get a four-digit subtype and others two.
        // Example: type 32 with subtype 5 gives "0000200005", and type 1 with subtype 5 gives
        // "00000105".
        String typeKey = String.format(Locale.US, "%06X", new Object[]{Integer.valueOf(deviceTypeId)});
        if (isExtendedType(deviceTypeId)) {
            return typeKey + String.format(Locale.US, "%04X", new Object[]{Integer.valueOf(subtypeId)});
        }
        return typeKey + String.format(Locale.US, "%02X", new Object[]{Integer.valueOf(subtypeId)});
    }

    static int parseTypeId(byte[] header) {
        int typeId;
        int subtypeId = parseSubtype(header);
        if (header[0] == (byte) 22) {
            typeId = 65536;
        } else {
            typeId = 0;
        }
        // Example for a type-22 header starting 22, 0x20, 0x05: subtype 0x2000, marker 0x10000 and
        // check byte 0x05 combine to 0x12005.
        return (subtypeId | typeId) | parseCheckByte(header);
    }

    static int parseSubtype(byte[] header) {
        int sum = 0;
        int subtypeId;
        if (header[0] == (byte) 22) {
            subtypeId = header[1] & 255;
        } else {
            // The type-77 subtype is header[2] minus the signed sum of bytes 3 through 10 (fewer
            // if the array is shorter), kept to 0–255. Example: header[2] of 0x10 and a sum of 5
            // give 0x0B.
            for (int i = 3; i < (11 > header.length ? header.length : 11); i++) {
                sum += header[i];
            }
            subtypeId = ((header[2] + 256) - (sum & 255)) & 255;
        }
        return subtypeId << 8;
    }

    static int parseCheckByte(byte[] header) {
        int i = 1;
        if (header[0] == (byte) 22) {
            i = 2;
        }
        return header[i] & 255;
    }

    static int parseFeatureFlags(byte[] header) {
        return parseExtraFlags(header) | parseStatusBits(header);
    }

    static int parseStatusBits(byte[] header) {
        if (isExtendedType(parseTypeId(header))) {
            return header[5] & 255;
        }
        // Non-extended status is bits 1 to 3 of header[3], range 0 to 7, so header[3] of 0x0A
        // gives 5. Extended types read header[5] and need at least 8 bytes for the flags in
        // header[7].
        return (header[3] & 14) >> 1;
    }

    static int parseExtraFlags(byte[] header) {
        int typeId = parseTypeId(header);
        if (isExtendedType(typeId)) {
            return (header[7] & 255) << 8;
        }
        return 0;
    }

    static boolean isExtendedType(int typeId) {
        switch (typeId) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 65824:
            case 65825:
                return true;
            default:
                return false;
        }
    }
}
