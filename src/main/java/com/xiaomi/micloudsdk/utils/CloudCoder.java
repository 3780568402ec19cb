/*
 * Static helpers built on JCA RC4, SHA-1 and Android Base64. encodeString and decodeString move
 * text into and out of coded Base64 under a Base64 session key. generateSignature hashes the
 * request text, encodeStream codes raw upload chunks, and the digest methods return lowercase hex
 * SHA-1 sums. Every coding call builds its own cipher through newRC4Cipher, so no cipher state is
 * shared between calls or threads.
 */
package com.xiaomi.micloudsdk.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request coding of the cloud: parameter values and answers are RC4-coded with the session's
 * security key (Base64) and sent as Base64; each request carries a SHA-1 signature over its method,
 * URL, sorted parameters and the key; upload chunks are RC4-coded with a per-chunk key hint.
 */
public final class CloudCoder {
    private CloudCoder() {
    }

    /**
     * Turns a missing RC4 provider or a rejected key into an unchecked IllegalStateException, so
     * callers need not catch security exceptions.
     */
    public static Cipher newRC4Cipher(byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(mode, new SecretKeySpec(key, "RC4"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RC4 unavailable", e);
        }
    }

    private static byte[] rc4(byte[] key, byte[] data, int mode) throws IllegalBlockSizeException, BadPaddingException {
        // A new cipher per call restarts the key stream. Coding one value twice with the same key
        // therefore gives the same output, and decodeString can undo encodeString.
        return newRC4Cipher(key, mode).doFinal(data);
    }

    /** The value RC4-coded with the Base64 key and sent as Base64; no key leaves it as it is. */
    public static String encodeString(String security, String value, String charset)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        // A null or empty key, or a null value, returns the value unchanged, so requests without a
        // session key go out as they are.
        if (security == null || security.isEmpty() || value == null) {
            return value;
        }
        byte[] coded = rc4(Base64.decode(security, Base64.NO_WRAP), value.getBytes(charset), Cipher.ENCRYPT_MODE);
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside a form field or header.
        return Base64.encodeToString(coded, Base64.NO_WRAP);
    }

    /** The inverse of encodeString; a text that is not Base64 throws IllegalArgumentException. */
    public static String decodeString(String security, String coded, String charset)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        if (security == null || security.isEmpty() || coded == null) {
            return coded;
        }
        // Base64 is decoded first, then RC4 runs with the same key. A wrong key or charset gives
        // garbled text rather than an error, since RC4 has no padding check.
        byte[] plain = rc4(Base64.decode(security, Base64.NO_WRAP), Base64.decode(coded, Base64.NO_WRAP),
                Cipher.DECRYPT_MODE);
        return new String(plain, charset);
    }

    /** Base64 of SHA-1 over "METHOD&url&k1=v1&...&security", parameters in the map's order. */
    public static String generateSignature(String method, String url, Map<String, String> params, String security) {
        StringBuilder sb = new StringBuilder();
        // Method get, URL /a, params {x=1, y=2} and key k give GET&/a&x=1&y=2&k before hashing. A
        // null method makes the text start with &. Values go in unescaped and in the map's order,
        // so the caller's map fixes the signed order.
        sb.append(method == null ? "" : method.toUpperCase()).append('&').append(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append('&').append(security);
        try {
            // SHA-1 yields 20 bytes, so the signature is always 28 Base64 characters.
            return Base64.encodeToString(sha1().digest(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A chunk coded with RC4 under the key hint's UTF-8 bytes. */
    public static byte[] encodeStream(String keyHint, byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        try {
            // The hint's UTF-8 bytes are the RC4 key as they are, not Base64-decoded as in
            // encodeString. A null hint throws NullPointerException.
            return rc4(keyHint.getBytes("UTF-8"), data, Cipher.ENCRYPT_MODE);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always returns 40 lowercase hex characters, since SHA-1 gives 20 bytes.
     */
    public static String getDataSha1Digest(byte[] data) {
        return hex(sha1().digest(data));
    }

    public static String getFileSha1Digest(String path) {
        MessageDigest md = sha1();
        // Reads the file in 8 KB blocks so it is never held whole. A missing or unreadable file
        // gives null instead of an exception.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff rather
            // than a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
