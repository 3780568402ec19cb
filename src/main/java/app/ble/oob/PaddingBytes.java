/*
 * One shared array, filled once at class load; callers must not write into it, or every later
 * padding packet would carry the change.
 */
package app.ble.oob;

/**
 * Content of the extra packet MippOtaManager sends after the firmware image: one 256-byte
 * packet of 0xFF, the erased-flash value, so it writes nothing the pen keeps.
 */
final class PaddingBytes {
    static final byte[] PADDING = new byte[256];

    static {
        java.util.Arrays.fill(PADDING, (byte) 0xFF);
    }

    private PaddingBytes() {
    }
}
