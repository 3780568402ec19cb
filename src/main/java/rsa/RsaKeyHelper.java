/*
 * Two static helpers for RSA keys: one creates a fresh pair and one rebuilds a private key from
 * text. The private constructor keeps the class from being instantiated.
 */
package rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/** RSA keys of the offline-find session: a new 1024-bit pair, and a private key from its Base64 PKCS#8 form. */
public class RsaKeyHelper {
    private RsaKeyHelper() {
    }

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Any provider failure becomes an unchecked exception, so callers need no try block.
            throw new IllegalStateException("RSA key pair", e);
        }
    }

    public static PrivateKey getPrivateKey(String base64Key) throws Exception {
        // Base64.decode throws IllegalArgumentException for text that is not Base64, and
        // KeyFactory throws for bytes that are not an RSA PKCS#8 key; both are passed up to the
        // caller.
        byte[] encoded = Base64.decode(base64Key, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }
}
