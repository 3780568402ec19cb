/*
 * Encrypts or decrypts raw byte arrays with AES in ECB mode without padding, so input length must
 * be a multiple of 16 bytes; both operations return null on any failure.
 */
package com.android.bluetooth.ble.app.fastconnect;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MiuiAES {
    /**
     * Shared static key; encrypt and decrypt each set it immediately before use.
     */
    private static SecretKeySpec secretKey;

    public static void setKey(byte[] myKey) {
        try {
            secretKey = new SecretKeySpec(myKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] encrypt(byte[] strToEncrypt, byte[] secret) {
        try {
            setKey(secret);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE; the key must be 16, 24 or 32 bytes long, or init
            // throws and null is returned.
            cipher.init(1, secretKey);
            cipher.getOutputSize(strToEncrypt.length);
            byte[] arr = cipher.doFinal(strToEncrypt);
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(byte[] strToDecrypt, byte[] myKey) {
        try {
            setKey(myKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey);
            byte[] arr = cipher.doFinal(strToDecrypt);
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
