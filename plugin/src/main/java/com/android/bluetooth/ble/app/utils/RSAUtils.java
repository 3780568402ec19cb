/*
 * Turns a Base64 X.509 public key into an RSA PublicKey and encrypts data with it in
 * RSA/ECB/PKCS1Padding. Input is split into slices of at most MAX_ENCRYPT_BLOCK bytes, and each
 * slice's ciphertext is concatenated. stringToPublicKey prints any exception and returns null.
 */
package com.android.bluetooth.ble.app.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * Largest plaintext slice passed to one doFinal call. Each call yields one full RSA block, so
     * the output grows by the key's modulus size per slice.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static PublicKey stringToPublicKey(String key) {
        PublicKey publicKey = null;
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Example: 300 bytes are encrypted as slices 0-117, 117-234 and 234-300, and the three
     * ciphertexts are appended in order. Empty data never enters the loop, so the method returns
     * null.
     */
    public static byte[] encryptWithPublicKey(byte[] data,PublicKey publicKey) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,publicKey);
            int inputLen = data.length;
            int offSet = 0;
            byte[] cache;
            int i =0;

            while(inputLen-offSet>0) {

                if( inputLen-offSet> MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(
                            Arrays.copyOfRange(data, offSet, offSet + MAX_ENCRYPT_BLOCK > data.length ?
                                    data.length : offSet + MAX_ENCRYPT_BLOCK));
                }else {
                    // For the last slice this condition is false for any non-negative offset, so
                    // the slice always ends at data.length.
                    cache = cipher.doFinal(Arrays.copyOfRange(data, offSet, data.length-offSet > data.length ?
                            data.length : offSet + (data.length-offSet))
                    );
                }
                byte[] tmp;
                if(encryptedData==null) {
                    tmp = Arrays.copyOf(cache, cache.length);
                    encryptedData = tmp;
                }else {
                    tmp = Arrays.copyOf(encryptedData,encryptedData.length+cache.length);
                    System.arraycopy(cache,0,tmp,encryptedData.length,cache.length);
                    encryptedData = tmp;
                }
                i ++;
                // The offset is recomputed from the slice count rather than incremented, which
                // gives the same multiples of MAX_ENCRYPT_BLOCK.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
}
