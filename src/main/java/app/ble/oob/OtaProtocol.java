/*
 * Constants of the pen's OTA frames, kept in a class that cannot be instantiated. For example, a
 * frame carrying 256 data bytes is 262 bytes long, and its checksum is the low byte of the sum of
 * the first 261.
 */
package app.ble.oob;

/**
 * Frame layout of the pen's OTA channel: header, command, option (the frame type), two length
 * bytes (big-endian), the data, and a one-byte additive checksum over everything before it.
 * The option values are the ones the pen's replies carry back (1 query, 2 start, 3 end, 4 data).
 */
final class OtaProtocol {
    /** Header byte, command byte, option byte, two length bytes and the checksum byte. */
    static final int FRAME_OVERHEAD = 6;
    static final byte FRAME_HEADER = (byte) 0xA5;
    static final byte CMD_OTA = (byte) 0x0B;
    static final Byte TYPE_QUERY = 1;
    static final Byte TYPE_START = 2;
    static final Byte TYPE_END = 3;
    static final byte PACKET_256 = 4;
    static final byte PACKET_512 = 5;
    static final byte PACKET_OTHER = 6;

    private OtaProtocol() {
    }
}
