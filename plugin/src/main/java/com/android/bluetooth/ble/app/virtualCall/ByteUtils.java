/*
 * Converts between 16-bit samples and bytes in little-endian order, low byte first, and joins
 * arrays of either type end to end.
 */
package com.android.bluetooth.ble.app.virtualCall;

public class ByteUtils {

    /**
     * Byte数组转Short（小端）
     */
    public static short byteToShort(byte[] b) {
        // The low byte is masked so its sign bit does not spread into the high byte; for example,
        // {0x34, 0x12} gives 0x1234.
        return (short) (b[0] & 0x00FF | (b[1] << 8) & 0xff00);
    }

    /**
     * Short数组转byte数组
     */
    public static byte[] toByteArray(short[] src) {
        if (src == null) return null;

        int count = src.length;
        // The output is twice the input length, and the loop steps two bytes for each sample.
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < dest.length; i += 2) {
            dest[i] = (byte) (src[i / 2] & 0xff);
            dest[i + 1] = (byte) ((src[i / 2] >> 8) & 0xff);
        }

        return dest;
    }

    public static short[] toShortArray(byte[] src) {
        if (src == null) return null;
        // An odd trailing byte is dropped; for example, 5 bytes give 2 shorts.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {

            int b1 = (src[i * 2] & 0xff);
            int b2 = ((src[i * 2 + 1] << 8) & 0xffff);
            dest[i] = (short) (b1 | b2);

        }

        return dest;
    }

    public static byte[] concat(byte[]... srcs) {
        // A null element inside srcs throws NullPointerException while the lengths are being
        // summed.
        if (srcs == null) return null;

        int allLenght = 0;
        for (byte[] src : srcs) {
            allLenght += src.length;
        }
        byte[] dest = new byte[allLenght];
        int pos = 0;
        for (byte[] src : srcs) {
            System.arraycopy(src, 0, dest, pos, src.length);
            pos += src.length;
        }

        return dest;
    }


    public static short[] concat(short[]... srcs) {
        if (srcs == null) return null;

        int allLenght = 0;
        for (short[] src : srcs) {
            allLenght += src.length;
        }
        short[] dest = new short[allLenght];
        int pos = 0;
        for (short[] src : srcs) {
            System.arraycopy(src, 0, dest, pos, src.length);
            pos += src.length;
        }

        return dest;
    }

    public static byte[] shortToByte(short s) {
        // Uses the same byte order as toByteArray, applied to a single value.
        return new byte[] { (byte) (s & 0x00FF), (byte) ((s & 0xFF00) >> 8) };
    }

}
