package com.android.bluetooth.ble.app.virtualCall;

/**
 * Byte and log helpers of the virtual call transfer.
 */
public final class Util {
    private Util() {
    }

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] combineBytes(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    /** length bytes of data from start on. */
    public static byte[] subarray(byte[] data, int start, int length) {
        byte[] sub = new byte[length];
        System.arraycopy(data, start, sub, 0, length);
        return sub;
    }

    /** XOR with the repeated key: applying it twice gives the data back. */
    public static byte[] encryptDecrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** Keeps the first and last three characters of a phone number for logs. */
    public static String maskPhoneNumPrintable(String phoneNum) {
        if (phoneNum == null || phoneNum.length() <= 6) {
            return "***";
        }
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 3);
    }

    /** Keeps only the last two octets of an address for logs. */
    public static String maskAddressPrintable(String address) {
        if (address == null || address.length() < 5) {
            return "**";
        }
        return "XX:XX:XX:XX:" + address.substring(address.length() - 5);
    }
}
