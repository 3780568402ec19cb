/*
 * Byte helpers for splitting and joining integers, plus a 16-bit CRC over a byte array.
 */
package storage;

public class ByteCrcUtils {
    /**
     * Bits 16 to 23 as a signed byte, so 0xFF comes back as -1.
     */
    public static byte extractByte2(int value) {
        return (byte) ((value >> 16) & 255);
    }

    public static byte extractByte3(int value) {
        return (byte) ((value >> 24) & 255);
    }

    public static byte extractByte1(int value) {
        return (byte) ((value >> 8) & 255);
    }

    public static byte extractByte0(int value) {
        return (byte) (value & 255);
    }

    /**
     * Masks each byte to stop sign extension; (0x12, 0x34) gives 4660.
     */
    public static int combineBytes(byte high, byte low) {
        return ((high & 255) << 8) + (low & 255);
    }

    /**
     * Starts at 65535, then shifts each byte right eight times, XORing 40961 on a dropped 1; an
     * empty array returns 65535.
     */
    public static int crc16(byte[] data) {
        int crc = 65535;
        for (byte b : data) {
            crc ^= b & 255;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 40961;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
