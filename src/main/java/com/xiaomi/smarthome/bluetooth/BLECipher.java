/*
 * Static helpers with no shared state. e and f build 8-byte keys. a expands any key into a key
 * stream and XORs it over the data, returning a new array and leaving the input untouched.
 */
package com.xiaomi.smarthome.bluetooth;

/**
 * The stream cipher of the Mi service BLE exchanges. a(key, data) XORs data with the RC4 key
 * stream of key, so applying it twice with one key gives the data back. e and f derive the two
 * 8-byte session keys of a device from its MAC address and product id: e the token key (MAC bytes
 * reversed, then the product id little-endian), f the reply key (MAC bytes in order, then the
 * product id big-endian).
 */
public final class BLECipher {
    private BLECipher() {
    }

    public static byte[] a(byte[] key, byte[] data) {
        // A null or empty key, or null data, gives null instead of throwing. An empty data array
        // gives an empty result.
        if (key == null || key.length == 0 || data == null) {
            return null;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Mixes the 256-entry permutation with the key bytes, repeated cyclically, so an 8-byte
        // key is cycled through 32 times.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        // Each output byte is the data byte XORed with the next key stream byte. The stream
        // depends only on the key, so a second pass restores the input.
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    private static byte[] mac(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[6];
        // Each colon-separated part is read as hex. Fewer than six parts leave trailing zero
        // bytes, and a part that is not hex throws NumberFormatException.
        for (int i = 0; i < 6 && i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    public static byte[] e(String address, int productId) {
        byte[] mac = mac(address);
        // With MAC bytes m0 to m5 and productId 0x1234, e gives m5 m4 m3 m2 m1 m0 0x34 0x12, while
        // f gives m0 m1 m2 m3 m4 m5 0x12 0x34. Only the low 16 bits of productId are used.
        byte[] key = new byte[8];
        for (int i = 0; i < 6; i++) {
            key[i] = mac[5 - i];
        }
        key[6] = (byte) productId;
        key[7] = (byte) (productId >> 8);
        return key;
    }

    public static byte[] f(String address, int productId) {
        byte[] key = new byte[8];
        System.arraycopy(mac(address), 0, key, 0, 6);
        key[6] = (byte) (productId >> 8);
        key[7] = (byte) productId;
        return key;
    }
}
