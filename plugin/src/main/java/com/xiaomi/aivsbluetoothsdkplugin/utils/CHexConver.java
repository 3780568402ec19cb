/*
 * Static helpers that turn bytes into unsigned ints, hex text, bit arrays and colon-separated
 * addresses, and back again. Every byte is masked with 0xFF before it is widened, so values come
 * out unsigned, and multi-byte results are built by shifting one byte at a time.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import java.nio.charset.StandardCharsets;

/**
 * Byte, hex and bit conversions for RCSP frames. Multi-byte numbers are big-endian, as the
 * frame's length field is.
 */
public class CHexConver {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Unsigned value 0..255: (byte) 0xFF gives 255, not -1.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    /** Two bytes, high byte first. */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Four bytes, highest first. */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /** The bytes of the array as one big-endian number; null or empty gives 0. */
    public static int bytesToInt(byte[] data) {
        // Each byte shifts the earlier ones up eight bits, so only the last four bytes survive:
        // {0x01, 0x02, 0x03, 0x04, 0x05} gives 0x02030405, and four bytes with the top bit set
        // give a negative int.
        int value = 0;
        if (data != null) {
            for (byte b : data) {
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    /** The low 16 bits, high byte first. */
    public static byte[] int2byte2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Four bytes, highest first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToBigBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Same two bytes as int2byte2; the upper 16 bits of value are dropped.
     */
    public static byte[] shortToBigBytes(int value) {
        return int2byte2(value);
    }

    /** The eight bits of a byte, most significant first: 0x80 gives {1,0,0,0,0,0,0,0}. */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Filling from index 7 down while shifting right puts the least significant bit last.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /** The eight bits of a byte, least significant first: bit n is at index n. */
    public static byte[] getBooleanArrayBig(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            array[i] = (byte) ((b >> i) & 1);
        }
        return array;
    }

    /**
     * Position 0 is the least significant bit: (0x06, 1) gives 1, (0x06, 0) gives 0.
     */
    public static int getBitByPosition(int value, int position) {
        return (value >> position) & 1;
    }

    /** The first len bytes as upper-case hex, two digits a byte, no separator. */
    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Stops at the shorter of len and the array, so a len past the end covers the whole array
        // and a len of zero or less gives an empty string.
        for (int i = 0; i < len && i < data.length; i++) {
            // The mask after the shift undoes sign extension: for 0xAB the shift yields 0xFFFFFFFA
            // and the mask leaves 0xA.
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String bytesToStr(byte[] data) {
        return data == null ? "" : byte2HexStr(data, data.length);
    }

    public static String byteToHexString(byte b) {
        return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
    }

    /** The first len bytes as UTF-8 text. */
    public static String byte2String(byte[] data, int len) {
        // Unlike the hex helpers, there is no null check here; the String constructor throws for
        // null data or a len past the end.
        return new String(data, 0, len, StandardCharsets.UTF_8);
    }

    /** Two hex digits as one byte: ('1', 'A') gives 0x1A. */
    public static byte decodeHexChar(char high, char low) {
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    /** Hex digits, two a byte, as byte2HexStr writes them. */
    public static byte[] hexStringToByteArray(String hex) {
        // The byte count is half the length rounded down, so an odd trailing digit is dropped:
        // "ABC" gives {0xAB}.
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = decodeHexChar(hex.charAt(2 * i), hex.charAt(2 * i + 1));
        }
        return data;
    }

    /** Six address bytes as "AA:BB:CC:DD:EE:FF". */
    public static String hexDataCovetToAddress(byte[] data) {
        // Joins however many bytes it is given, not only six; an empty array gives an empty
        // string.
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(byteToHexString(data[i]));
        }
        return sb.toString();
    }

    /** "AA:BB:CC:DD:EE:FF" as its six bytes, in the order written. */
    public static byte[] addressCovertToByteArray(String address) {
        if (address == null) {
            return null;
        }
        return hexStringToByteArray(address.replace(":", ""));
    }
}
