/*
 * Generates 256-bit AES keys and random 12-byte IVs, and runs single-shot GCM encryption or
 * decryption, logging any failure.
 */
package com.android.bluetooth.ble.app.virtualCall.encrypt;

import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-256 in GCM mode for the virtual call commands. A failed operation returns null.
 */
public final class AESUtils {
    private static final String TAG = "AESUtils";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_BITS = 128;

    private AESUtils() {
    }

    public static SecretKey generateAESKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // Key size in bits; generation errors return null instead of throwing.
            generator.init(256);
            return generator.generateKey();
        } catch (Exception e) {
            Log.e(TAG, "generateAESKey failed: " + e);
            return null;
        }
    }

    public static byte[] generateGCMIV() {
        // A fresh random 12-byte IV per call. One IV must not be used twice with the same key, and
        // decryption needs the IV used for encryption.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    private static byte[] doFinal(int mode, byte[] data, SecretKey key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv));
            // Encryption appends the 16-byte tag, so the output is 16 bytes longer than the input.
            // Decryption checks that tag, and a wrong key, wrong IV or altered data returns null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "cipher failed: " + e);
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, SecretKey key, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, SecretKey key, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }
}
