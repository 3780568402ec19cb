/*
 * Both codec methods use NO_WRAP and pass null through as null. getKeyMaterial reads the key once
 * from preferences, creates and saves it on the first run, and caches it for the life of the
 * process.
 */
package crypto;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Base64 text of binary data, and the key material of the event stores: 32 random bytes made
 * once per installation and kept in the app's private "crypto_keys" preferences.
 */
public final class Base64Util {
    private static String keyMaterial;

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Text that is not valid Base64 makes the library throw IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * Synchronized, so concurrent first calls cannot each create a different key. apply writes
     * asynchronously, while the cached value is used at once.
     */
    public static synchronized String getKeyMaterial() {
        if (keyMaterial == null) {
            Application app = ActivityThread.currentApplication();
            SharedPreferences prefs = app.getSharedPreferences("crypto_keys", 0);
            keyMaterial = prefs.getString("event_store_key", null);
            if (keyMaterial == null) {
                // 32 bytes encode to 44 Base64 characters: 11 groups of three bytes, the last one
                // padded.
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                keyMaterial = encode(random);
                prefs.edit().putString("event_store_key", keyMaterial).apply();
            }
        }
        return keyMaterial;
    }
}
