/*
 * Stateless static helpers for the Bluetooth code: hex encoding and parsing, byte packing in both
 * byte orders, AES block encryption, reshaping and parsing of MAC strings, readable bond and
 * profile states, fallbacks for device addresses and names, and a one-time move of the default
 * preferences into device-protected storage. The only persistent state is a marker in a
 * preferences file named after TAG, which makes the migration run once.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte, address and device helpers shared by the BLE service, unlock properties, headset and
 * fast-connect code.
 */
public class BleUtils {
    private static final String TAG = "BleUtils";
    private static final String MIGRATED_KEY = "ble_data_migrated";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private BleUtils() {
    }

    /** Lower-case hex of the bytes, pairs joined by separator (none when null). */
    public static String bytesToString(byte[] bytes) {
        return toHex(bytes, null);
    }

    private static String toHex(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The separator goes only between pairs, so {0x01, 0xFF} with ":" gives "01:ff".
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            // High nibble, then low, each masked after the sign-extending shift: byte 0xA5 (-91)
            // gives 'a', then '5'.
            sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Hex of the data's digest under the algorithm; with no algorithm, hex of the data itself. */
    public static String digestToHex(byte[] data, String algorithm, String separator) throws NoSuchAlgorithmException {
        if (data == null) {
            return null;
        }
        if (TextUtils.isEmpty(algorithm)) {
            return toHex(data, separator);
        }
        // An unknown algorithm name throws NoSuchAlgorithmException to the caller. SHA-256, for
        // example, gives 32 bytes, which is 64 hex digits before separators.
        return toHex(MessageDigest.getInstance(algorithm).digest(data), separator);
    }

    /** "0A1b" -> {0x0a, 0x1b}; null for null, odd length or a non-hex digit. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Surrounding whitespace is dropped before the length check, so " 0a " still parses.
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both letter cases and returns -1 for any other character,
            // which rejects the whole string.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For example, '1' and 'b' give (1 << 4) | 11 = 0x1b.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        // 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Four bytes, little-endian. */
    public static byte[] intToBytesLE(int value) {
        // 0x01020304 gives {4, 3, 2, 1}.
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static int readIntLE(byte[] data, int offset) {
        return readIntLE(data, offset, 4);
    }

    /** Up to four bytes from offset, little-endian; bytes past the end of data are left out. */
    public static int readIntLE(byte[] data, int offset, int length) {
        int value = 0;
        // Reads at most four bytes and never past the end: {0x34, 0x12} at offset 0 gives 0x1234,
        // and an offset at or past the end gives 0.
        int n = Math.min(Math.min(length, 4), data.length - offset);
        for (int i = 0; i < n; i++) {
            // Each byte is masked to 0..255 before shifting so its sign bits do not spread; a
            // fourth byte of 0x80 or more makes the result negative.
            value |= (data[offset + i] & 0xff) << (i * 8);
        }
        return value;
    }

    /** AES/ECB of the 16-byte data under the 16-byte key, no padding; null on failure. */
    public static byte[] aesEncrypt(byte[] key, byte[] data) {
        try {
            // With NoPadding the data must be a whole number of 16-byte blocks; otherwise doFinal
            // throws and null is returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // AES takes 16, 24 or 32-byte keys; any other length fails in init and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "aesEncrypt", e);
            return null;
        }
    }

    public static String padLeft(String s, int length, char pad) {
        StringBuilder sb = new StringBuilder();
        // Pads only up to length, so a string that long or longer comes back unchanged;
        // padLeft("d", 3, '0') gives "00d".
        for (int i = s.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    /** Reverses the order of the hex string's byte pairs: "000dbba0" -> "a0bb0d00". */
    public static String reverseByteOrder(String hex) {
        StringBuilder sb = new StringBuilder();
        // Walks the pairs from the end; with an odd length the first character is dropped, so
        // "abc" gives "bc".
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** Upper-case byte pairs joined by ':': "a0bb0d00" -> "A0:BB:0D:00". */
    public static String formatMacAddress(String hex) {
        StringBuilder sb = new StringBuilder();
        // A trailing odd character is dropped.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString().toUpperCase(Locale.ROOT);
    }

    /** "11:22:33:44:55:66" -> 0x112233445566; -1 when not an address. */
    public static long macToLong(String address) {
        // checkBluetoothAddress wants the upper-case colon form, so lower-case input is
        // upper-cased first; a bare hex string without colons is refused.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(Locale.ROOT))) {
            return -1L;
        }
        // Twelve hex digits are 48 bits, so the value always fits in a long and is never negative.
        return Long.parseLong(address.replace(":", ""), 16);
    }

    public static long addressToLong(String address) {
        // Same result as macToLong, including -1.
        return macToLong(address);
    }

    public static <T> boolean arrayContains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T t : array) {
            // A null value matches a null element; any other value is compared with equals.
            if (t == null ? value == null : t.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static ScanRecord parseScanRecord(byte[] bytes) {
        return ScanRecord.parseFromBytes(bytes);
    }

    public static String bondStateToString(int state) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                // Unknown codes keep their number, for example "UNKNOWN(42)".
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String profileStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /** The device's identity (public) address where the stack knows one, else its address. */
    public static String getDeviceAddress(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String identity = null;
        try {
            // Any RuntimeException from this call is logged and treated as if there were no
            // identity address.
            identity = device.getIdentityAddress();
        } catch (RuntimeException e) {
            Log.w(TAG, "getIdentityAddress: " + e);
        }
        return TextUtils.isEmpty(identity) ? device.getAddress() : identity;
    }

    /** The classic (BR/EDR) address of a dual-mode device: its identity address. */
    public static String getEdrAddress(BluetoothDevice device) {
        return getDeviceAddress(device);
    }

    /** The classic device of the same headset, or the device itself when it has no other address. */
    public static BluetoothDevice getBrDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String address = getEdrAddress(device);
        // The same address, in any letter case, means the device already is the classic one.
        if (address == null || address.equalsIgnoreCase(device.getAddress())) {
            return device;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the original device is returned.
        return adapter != null ? adapter.getRemoteDevice(address) : device;
    }

    /** The value CachedBluetoothDevice.getLeAudioStatus() reports for a device whose LE audio is on. */
    public static int getLeAudioStateOn(BluetoothDevice device) {
        // Always 1, whatever device is passed.
        return 1;
    }

    public static String getDeviceName(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String name = device.getName();
        // An unnamed device shows its address.
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    /** The alias the user set, else the name, else the address. */
    public static String getDeviceDisplayName(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String alias = device.getAlias();
        return TextUtils.isEmpty(alias) ? getDeviceName(device) : alias;
    }

    /** The system Bluetooth app's package (the plugin's Util.getBluetoothPkgName). */
    public static String getBluetoothPackageName(Context context) {
        return com.android.bluetooth.ble.app.fastconnect.Util.getBluetoothPkgName(context);
    }

    public static Context getDeviceProtectedContext(Context context) {
        // A context that is already device-protected comes back as is, which is how
        // migrateDataIfNecessary tells there is nothing to move.
        return context.isDeviceProtectedStorage() ? context : context.createDeviceProtectedStorageContext();
    }

    /**
     * Moves the default preferences (bound devices, unlock keys) into device-protected storage
     * once, so they can be read before the user unlocks.
     */
    public static void migrateDataIfNecessary(Context context) {
        Context deviceContext = getDeviceProtectedContext(context);
        // Nothing to move when the context already is device-protected.
        if (deviceContext == null || deviceContext == context) {
            return;
        }
        // The done marker lives in device-protected storage, so it can be read before the user
        // unlocks too.
        android.content.SharedPreferences prefs = deviceContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs.getBoolean(MIGRATED_KEY, false)) {
            return;
        }
        // The default preferences file name: the package name plus "_preferences".
        String name = context.getPackageName() + "_preferences";
        // A failed move sets no marker, so the next call tries again.
        if (!deviceContext.moveSharedPreferencesFrom(context, name)) {
            Log.w(TAG, "migrate " + name + " failed");
            return;
        }
        // Marked only after a successful move.
        prefs.edit().putBoolean(MIGRATED_KEY, true).apply();
    }
}
