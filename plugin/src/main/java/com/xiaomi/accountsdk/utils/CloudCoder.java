/*
 * Hashes a byte array with MD5 or SHA-1 and returns the digest as lower-case hex, with two
 * characters per byte.
 */
package com.xiaomi.accountsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests of the account SDK, as lower-case hex. */
public class CloudCoder {
    public static String getDataMd5Digest(byte[] data) {
        return digest("MD5", data);
    }

    public static String getDataSha1Digest(byte[] data) {
        return digest("SHA-1", data);
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                // Masking with 0xff gives an int in 0..255, so byte -1 prints as ff; MD5 gives 32
                // characters and SHA-1 gives 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
