/*
 * Returns the material unchanged when hashed is false. Otherwise it keeps the first 8 bytes of the
 * SHA-256 digest as 16 lowercase hex digits.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns key material into the key text the stores encrypt with.
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /**
     * With hashed, the key is the first 16 hex digits of the material's SHA-256 digest; otherwise
     * the material itself.
     */
    public static String buildKey(String material, boolean hashed) {
        if (!hashed) {
            return material;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte gives two digits. For a byte argument, %02x prints the unsigned value, so
            // 0xAB becomes "ab", not a signed form.
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
