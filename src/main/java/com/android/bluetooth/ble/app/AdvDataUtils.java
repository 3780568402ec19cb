/*
 * Constants and thin static wrappers for headset advertisements: the service-data and fast pair
 * GATT UUIDs, a hex digit table, id parsing and key building forwarded to the V2 advertisement
 * constants class, and codec config formatting. Nothing is stored, so the formats and limits of
 * the parsing methods are those of the class they forward to.
 */
package com.android.bluetooth.ble.app;

import android.os.ParcelUuid;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.MiuiAdvDataConstantsV2;

import java.util.Locale;

/** Builds the hex config strings that carry a headset's advertised codec state. */
public final class AdvDataUtils {
    /** Upper-case hex digits, indexed by nibble value. */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** The service data UUID under which a headset advertises its state. */
    public static final ParcelUuid HEADSET_SERVICE_UUID = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");

    /** The fast pair GATT characteristics (key-based pairing, passkey, account key) and their notification descriptor. */
    public static final ParcelUuid KEY_BASED_PAIRING = ParcelUuid.fromString("fe2c1234-8366-4814-8eb0-01de32100bea");
    public static final ParcelUuid PASSKEY = ParcelUuid.fromString("fe2c1235-8366-4814-8eb0-01de32100bea");
    public static final ParcelUuid ACCOUNT_KEY = ParcelUuid.fromString("fe2c1236-8366-4814-8eb0-01de32100bea");
    public static final ParcelUuid CLIENT_CONFIG_DESCRIPTOR = ParcelUuid.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private AdvDataUtils() {
    }

    /** Major id of the assembled 24-byte record of a fast pair advertisement. */
    public static int parseMajorId(byte[] advData) {
        // Adds no length check of its own; what a short array does is decided by the delegate.
        return MiuiAdvDataConstantsV2.getMajorId(advData);
    }

    public static int parseMinorId(byte[] advData) {
        // Minor id counterpart of parseMajorId, forwarded the same way.
        return MiuiAdvDataConstantsV2.getMinorId(advData);
    }

    /** Six hex digits of major id and four of minor id, e.g. "0201010001". */
    public static String buildDeviceKey(int majorId, int minorId) {
        return MiuiAdvDataConstantsV2.getDeviceId(majorId, minorId);
    }

    /** Hex of the account key id in the raw service data; null when it is too short. */
    public static String getAccountKey(byte[] serviceData) {
        return MiuiAdvDataConstantsV2.getAccountKeyId(serviceData);
    }

    public static void logBytes(String prefix, byte[] data) {
        // The log tag is fixed here; hex conversion comes from BluetoothUtil.toHexString.
        Log.d("AdvDataUtils", prefix + BluetoothUtil.toHexString(data));
    }

    /** One byte each, as two hex digits: codec 2 with status 1 gives "0201". */
    public static String buildConfigString(int codec, int status) {
        // Masking keeps the low byte, so 258 and 2 both print "02"; %02x gives lower-case hex,
        // e.g. codec 10 with status 11 gives "0a0b", unlike the upper-case HEX_DIGITS.
        return String.format(Locale.US, "%02x%02x", codec & 0xff, status & 0xff);
    }
}
