/*
 * Static helpers that wrap Base64Coder to convert between bytes and text, and compute SHA-256
 * digests.
 */
package com.xiaomi.wugansdk.network;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Coder {
    private static final String KEY_SHA256 = "SHA-256";

    /**
     * 解密
     * <p>
     * 用BASE64对字符串进行解密
     */
    public static byte[] decryptBASE64(String key) {
        return Base64Coder.decode(key);
    }

    /**
     * 加密
     * <p>
     * 用BASE64对字符串进行加密
     */
    public static String encryptBASE64(byte[] bytes) {
        return String.valueOf(Base64Coder.encode(bytes));
    }

    /**
     * Returns the 32-byte SHA-256 digest of data, using a fresh MessageDigest on each call so no
     * digest state is shared between callers.
     */
    public static byte[] sha256Hash(byte[] data) throws NoSuchAlgorithmException,
            InvalidKeyException {
        MessageDigest md = MessageDigest.getInstance(KEY_SHA256);
        md.update(data);

        return md.digest();
    }
}
