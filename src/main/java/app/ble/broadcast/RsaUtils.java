/*
 * RSA and digest helpers. Keys arrive as Base64 strings, X.509 for public keys and PKCS#8 for
 * private ones, and getPublicKey and getPrivateKey turn them into key objects on every encrypt or
 * decrypt call, which then use RSA/ECB/PKCS1Padding. The digest methods hash a string's
 * default-charset bytes, and bytesToHex renders the result. Every public helper catches its
 * exceptions and returns null or an empty string, except the two key parsers, which throw.
 */
package app.ble.broadcast;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) {
        try {
            PrivateKey privateKey2 = getPrivateKey(privateKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The input is Base64 text (flag 2 is NO_WRAP) and is
            // decoded before decryption. encryptByPublicKey returns raw ciphertext, so its output
            // has to be Base64-encoded before it can come back here.
            cipher.init(2, privateKey2);
            return cipher.doFinal(Base64.decode(data, 2));
        } catch (Exception e) {
            Log.e("RSAUtils", "decryptByPrivateKey error:", e);
            return null;
        }
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
        try {
            PublicKey pubKey = getPublicKey(publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. With PKCS#1 padding, a key from generateKeyPair (1024
            // bits, 128 bytes) takes at most 117 input bytes per call; longer data fails and
            // returns null.
            cipher.init(1, pubKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e("RSAUtils", "encryptByPublicKey error:", e);
            return null;
        }
    }

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.genKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] md5Bytes(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(s.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key.getBytes(StandardCharsets.UTF_8), 2);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, 2);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static String md5Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(input.getBytes());
            return bytesToHex(hash);
        } catch (Exception e) {
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 255 lifts the signed byte to 0..255 before formatting, so -1 prints as FF and
            // not as a sign-extended value; the output is uppercase, two characters per byte.
            sb.append(String.format("%02X", Integer.valueOf(b & 255)));
        }
        return sb.toString();
    }

    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes());
            return bytesToHex(hash);
        } catch (Exception e) {
            return "";
        }
    }
}
