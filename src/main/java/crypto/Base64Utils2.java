/*
 * Uses DEFAULT flags, unlike Base64Util.decode. A null text goes straight to the library.
 */
package crypto;

import android.util.Base64;

/**
 * Base64 decoding of key text such as an X.509 public key.
 */
public final class Base64Utils2 {
    private Base64Utils2() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
