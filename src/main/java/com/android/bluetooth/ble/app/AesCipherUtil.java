/*
 * Encrypts or decrypts raw bytes with AES, building a fresh Cipher and key spec from the caller's
 * key on every call and returning null after printing any failure.
 */
package com.android.bluetooth.ble.app;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {
    private static SecretKeySpec key;

    public static byte[] decrypt(byte[] bytes, byte[] unhexByte) {
        try {
            setKey(unhexByte);
            // With NoPadding the input length must be a multiple of 16 bytes and the key 16, 24 or
            // 32 bytes; otherwise init or doFinal throws and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE; encrypt passes 1, Cipher.ENCRYPT_MODE.
            cipher.init(2, new SecretKeySpec(unhexByte, "AES"));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encrypt(byte[] bytes, byte[] unhexByte) {
        try {
            setKey(unhexByte);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(1, new SecretKeySpec(unhexByte, "AES"));
            cipher.getOutputSize(bytes.length);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setKey(byte[] unhexByte) {
        try {
            key = new SecretKeySpec(unhexByte, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
