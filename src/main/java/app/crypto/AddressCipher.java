/*
 * Encrypts and decrypts bytes with AES, keyed by the bytes of the local Bluetooth adapter's
 * address, converting to and from Base64; it also derives a token string from a string's hash.
 */
package app.crypto;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AddressCipher {

    private static byte[] decryptAes(byte[] keyBytes, byte[] encryptedBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(encryptedBytes);
        } catch (Exception ignored) {
        }
        return encryptedBytes;
    }

    /**
     * Returns null when the input is null or empty, or when no device key is available, before any
     * Base64 decoding.
     */
    public static byte[] decryptString(String encryptedString) {
        byte[] keyBytes = getDeviceKey();
        if (TextUtils.isEmpty(encryptedString) || keyBytes == null) {
            return null;
        }
        return decryptAes(keyBytes, Base64.decode(encryptedString, Base64.DEFAULT));
    }

    private static byte[] encryptAes(byte[] keyBytes, byte[] textBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(textBytes);
        } catch (Exception ignored) {
        }
        return textBytes;
    }

    /**
     * Returns null for null input or when there is no key; Base64.DEFAULT output can contain line
     * breaks.
     */
    public static String encryptToBase64(byte[] textBytes) {
        byte[] keyBytes = getDeviceKey();
        if (textBytes == null || keyBytes == null) {
            return null;
        }

        byte[] encryptedBytes = encryptAes(keyBytes, textBytes);
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * There is no key when the device has no Bluetooth adapter or the adapter reports no address;
     * callers then return null.
     */
    private static byte[] getDeviceKey() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        String address = adapter.getAddress();
        if (address == null) {
            return null;
        }
        return address.getBytes();
    }

    /**
     * 根据字符串的哈希值生成 token
     *
     * @return token
     */
    public static String buildToken(String imeiString) {
        // The multiplication wraps on int overflow, so the result can be negative; for example,
        // "a" hashes to 97, giving "tk.1261". A null argument throws NullPointerException.
        int tokenBase = imeiString.hashCode();
        return "tk." + tokenBase * 13;
    }
}
