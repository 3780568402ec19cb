/*
 * Hashes byte arrays or UTF-8 strings with MessageDigest and renders digests as text: encodeHex
 * maps each byte to two characters from a digit table, and md5Hex formats the digest as a positive
 * BigInteger. Failures turn into null, an empty string or an unchecked exception depending on the
 * helper.
 */
package crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import logging.AppLog;

public class HexDigestUtil {
    private static final char[] emptyChars;
    private static final char[] hexChars;

    static {
        char[] charArr = {};
        emptyChars = charArr;
        hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }

    public static String toHexString(byte[] data, boolean lowerCase) {
        final char[] hexChars;

        if (lowerCase) {
            hexChars = emptyChars;
        } else {
            hexChars = HexDigestUtil.hexChars;
        }
        return new String(encodeHex(data, hexChars));
    }

    private static MessageDigest getDefaultDigest() {
        return getDigestInstance("");
    }

    /**
     * Rethrows a missing algorithm as an unchecked RuntimeException carrying only the original
     * message.
     */
    static MessageDigest getDigestInstance(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns null for null text or an unsupported charset name instead of throwing.
     */
    private static byte[] getBytes(String text, String charsetName) {
        if (text == null) {
            return null;
        }
        try {
            return text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] digest(byte[] data) {
        return getDefaultDigest().digest(data);
    }

    /**
     * Output is twice the input length; masking before the shift keeps negative bytes in range,
     * e.g. 0xA7 gives digits[0xA] and digits[7], 'A' then '7' with the upper-case table.
     */
    private static char[] encodeHex(byte[] data, char[] digits) {

        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = digits[(0xF0 & data[i]) >>> 4 ];
            out[j++] = digits[0x0F & data[i]] ;
        }

        return out;
    }

    public static byte[] digestUtf8(String string) {
        return digest(getBytes(string, "UTF-8"));
    }

    public static String digestUtf8Hex(String string) {
        return toHexString(digestUtf8(string), true);
    }

    public static String md5Hex(byte[] data) {
        String result = "";
        if (data != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("");
                messageDigest.update(data);
                byte[] digest = messageDigest.digest();
                // Signum 1 reads the digest as a non-negative number whatever its top bit.
                result = String.format("", new BigInteger(1, digest));
            } catch (Exception e) {
                AppLog.e("DigestUtil", "getMD5 exception: " + e);
            }
        }
        return result.toLowerCase();
    }

    /**
     * Null or empty text gives an empty string; other text is hashed in the platform default
     * charset.
     */
    public static String md5HexOfString(String text) {
        return TextUtils.isEmpty(text) ? "" : md5Hex(text.getBytes());
    }

}
