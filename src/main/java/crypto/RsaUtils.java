/*
 * Encrypts raw bytes with RSA/ECB/PKCS1Padding under a public key parsed from Base64 X.509 text,
 * returning null after logging if parsing or encryption fails.
 */
package crypto;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import logging.AppLog;

public class RsaUtils {

    private static RSAPublicKey parsePublicKey(String publicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec spec =
                new X509EncodedKeySpec(Base64Utils2.decode(publicKey));
        return (RSAPublicKey) keyFactory.generatePublic(spec);
    }

    public static byte[] encryptRsa(byte[] rawData) throws Exception {
        byte[] encryptedData = null;
        try {
            RSAPublicKey publicKey = RsaUtils.parsePublicKey("");
            String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM, "");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal call means the input must fit one block: at most the modulus size
            // in bytes minus 11 for PKCS#1 padding, e.g. 117 bytes for a 1024-bit key.
            encryptedData = cipher.doFinal(rawData);
        } catch (Exception e) {
            AppLog.logException(AppLog.makeTag("RsaUtils"), "RsaUtils encrypt exception:", e);
        }
        return encryptedData;
    }

}
