/*
 * Hashes a text into 32 lower-case hex digits of MD5, treating null as the empty text.
 */
package util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 hex of a text. */
public class Digest {
    public static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros that BigInteger drops and gives lower-case digits,
            // unlike the upper-case md5 in RequestSigner.
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
