/*
 * Converts between bytes and Base64 text with android.util.Base64, with no line breaks in the
 * output.
 */
package com.android.bluetooth.ble.app.virtualCall.encrypt;

import android.util.Base64;

/**
 * Base64 without line breaks, as the virtual call key exchange sends it.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data) {
        // Malformed text throws IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
