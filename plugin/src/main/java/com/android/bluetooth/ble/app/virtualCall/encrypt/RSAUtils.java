/*
 * Creates 2048-bit RSA key pairs, rebuilds a public key from its X.509 bytes, and encrypts or
 * decrypts small blocks. Unlike getPublicKey, the other methods throw on failure.
 */
package com.android.bluetooth.ble.app.virtualCall.encrypt;

import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA-2048 with PKCS#1 padding, used to send the AES key of a virtual call to the peer.
 */
public final class RSAUtils {
    private static final String TAG = "RSAUtils";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
    }

    public static KeyPair generateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key size in bits, giving 256-byte ciphertexts.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** The key from its X.509 encoding, or null when the bytes are no RSA public key. */
    public static PublicKey getPublicKey(byte[] encoded) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            Log.e(TAG, "getPublicKey failed: " + e);
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding takes 11 bytes, so with a 2048-bit key the data may be at most 245 bytes;
        // a 32-byte AES key fits.
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Failures such as a padding mismatch propagate to the caller.
        return cipher.doFinal(data);
    }
}
