/*
 * Both directions go through run, which builds the key with aesKey and runs a single doFinal. ECB
 * mode uses no IV, so the same data and key always give the same output.
 */
package crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored and uploaded event data. A key of 16, 24 or 32 bytes is used as it is;
 * any other key is first reduced to its 16-byte MD5 digest. Both methods return null on failure.
 */
public final class CryptoUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private CryptoUtils() {
    }

    private static SecretKeySpec aesKey(byte[] key) throws Exception {
        int length = key.length;
        // For example, a 20-byte key becomes its 16-byte MD5 digest and gives AES-128, while a
        // 32-byte key is used as it is and gives AES-256.
        byte[] material = (length == 16 || length == 24 || length == 32) ? key : MessageDigest.getInstance("MD5").digest(key);
        return new SecretKeySpec(material, "AES");
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        // Null data or a null key returns null without any attempt. Any cipher failure, such as a
        // wrong key or bad padding, also returns null, so callers cannot tell these cases apart.
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, aesKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }
}
