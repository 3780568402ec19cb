/*
 * Delegates to the basic encoder and decoder of java.util.Base64; decode throws
 * IllegalArgumentException on malformed text.
 */
package com.xiaomi.wugansdk.network;

/** Base64 of the request codes (RFC 4648, with padding). */
public final class Base64Coder {
    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s);
    }
}
