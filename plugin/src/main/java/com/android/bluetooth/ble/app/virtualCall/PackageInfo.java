/*
 * Turns virtual call packets to and from bytes. parse checks a received array and yields an
 * immutable PackageInfo with a copied payload. The static generators build wire arrays from an
 * Opcode, an opcode type and a payload. Command packets take their sequence number from one shared
 * counter: all pieces of one generateBytes call share a number, and the next call gets the
 * following one. Parsed audio packets get opcode NONE_OPCODE_START, sequence 0 and MD_COMPLETE,
 * since their header holds only the length.
 */
package com.android.bluetooth.ble.app.virtualCall;

import java.util.Arrays;

/**
 * One parsed virtual call packet (see {@link PackageStructure} for the layout). Long command data
 * is cut into several packets: all but the last carry {@link #MD_INCOMPLETE_COMING}.
 */
public class PackageInfo {
    public static final int MD_COMPLETE = 0;
    public static final int MD_INCOMPLETE_COMING = 1;
    public static final int MD_DISCARD = 2;

    /**
     * Every generator shares this counter; it starts at 0 and advances before use, so the first
     * packet is numbered 1.
     */
    private static int sSequenceNumber = 0;

    public final int type;
    public final int cmdType;
    public final int sequenceNumber;
    public final Opcode cmd;
    public final int flagMD;
    public final byte[] payload;

    public PackageInfo(int cmdType, int sequenceNumber, byte cmd, int flagMD, byte[] payload) {
        // Builds a command packet record; an unknown opcode byte leaves cmd null rather than
        // failing.
        this(EventManager.FLAG_CMD, cmdType, sequenceNumber, opcodeOf(cmd), flagMD, payload);
    }

    private PackageInfo(int type, int cmdType, int sequenceNumber, Opcode cmd, int flagMD, byte[] payload) {
        this.type = type;
        this.cmdType = cmdType;
        this.sequenceNumber = sequenceNumber;
        this.cmd = cmd;
        this.flagMD = flagMD;
        this.payload = payload;
    }

    private static Opcode opcodeOf(byte value) {
        for (Opcode opcode : Opcode.values()) {
            if (opcode.value == value) {
                return opcode;
            }
        }
        return null;
    }

    private static synchronized int nextSequenceNumber() {
        // Wraps within one byte: after 255 the next number is 0, then 1. Synchronized because all
        // threads share the static counter.
        sSequenceNumber = (sSequenceNumber + 1) & 0xff;
        return sSequenceNumber;
    }

    /**
     * Returns the packet in the bytes, or null when they are too short, the length field does not
     * match, the type is unknown or the opcode is not one of {@link Opcode}.
     */
    public static PackageInfo parse(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            return null;
        }
        // Read as a signed byte and compared with the EventManager flags; any other type makes
        // parse return null.
        int type = bytes[0];
        if (type == EventManager.FLAG_AUDIO) {
            if (bytes.length < PackageStructure.AUDIO_HEADER_LENGTH) {
                return null;
            }
            // Big-endian length: bytes 0x01 0x02 give 258, so the whole array must be exactly 261
            // bytes long.
            int length = ((bytes[1] & 0xff) << 8) | (bytes[2] & 0xff);
            if (PackageStructure.AUDIO_HEADER_LENGTH + length != bytes.length) {
                return null;
            }
            return new PackageInfo(type, 0, 0, Opcode.NONE_OPCODE_START, MD_COMPLETE,
                    Arrays.copyOfRange(bytes, PackageStructure.AUDIO_HEADER_LENGTH, bytes.length));
        }
        if (type != EventManager.FLAG_CMD || bytes.length < PackageStructure.CMD_HEADER_LENGTH) {
            return null;
        }
        Opcode opcode = opcodeOf(bytes[3]);
        int length = ((bytes[5] & 0xff) << 8) | (bytes[6] & 0xff);
        if (opcode == null || PackageStructure.CMD_HEADER_LENGTH + length != bytes.length) {
            return null;
        }
        // Opcode type and sequence number are read unsigned, while the MD flag keeps the raw byte.
        return new PackageInfo(type, bytes[1] & 0xff, bytes[2] & 0xff, opcode, bytes[4],
                Arrays.copyOfRange(bytes, PackageStructure.CMD_HEADER_LENGTH, bytes.length));
    }

    private static byte[] cmdBytes(Opcode cmd, int cmdType, int sequenceNumber, int flagMD, byte[] payload,
            int from, int to) {
        int length = to - from;
        byte[] bytes = new byte[PackageStructure.CMD_HEADER_LENGTH + length];
        bytes[0] = (byte) EventManager.FLAG_CMD;
        bytes[1] = (byte) cmdType;
        bytes[2] = (byte) sequenceNumber;
        bytes[3] = cmd.value;
        bytes[4] = (byte) flagMD;
        // Only the low 16 bits of the length are written, so a payload must stay within 65535
        // bytes for parse to accept the packet.
        bytes[5] = (byte) (length >> 8);
        bytes[6] = (byte) length;
        System.arraycopy(payload, from, bytes, PackageStructure.CMD_HEADER_LENGTH, length);
        return bytes;
    }

    /** One complete command packet. */
    public static byte[] generateCmdBytes(Opcode cmd, int cmdType, byte[] payload) {
        // A null payload becomes an empty one, giving a bare seven-byte header.
        byte[] data = payload == null ? new byte[0] : payload;
        return cmdBytes(cmd, cmdType, nextSequenceNumber(), MD_COMPLETE, data, 0, data.length);
    }

    /**
     * Cuts the data into command packets of at most maxPayload bytes of payload each; every packet
     * but the last is marked {@link #MD_INCOMPLETE_COMING}.
     */
    public static byte[][] generateBytes(Opcode cmd, int cmdType, byte[] data, int maxPayload) {
        byte[] payload = data == null ? new byte[0] : data;
        // Ceiling division with at least one packet: 250 bytes at maxPayload 100 gives 3 packets
        // of 100, 100 and 50 bytes, flagged 1, 1, 0. Empty data still gives one packet. maxPayload
        // must be positive.
        int count = Math.max(1, (payload.length + maxPayload - 1) / maxPayload);
        // Taken once, so every piece of one message carries the same sequence number.
        int sequenceNumber = nextSequenceNumber();
        byte[][] packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = i * maxPayload;
            int to = Math.min(payload.length, from + maxPayload);
            int flag = i == count - 1 ? MD_COMPLETE : MD_INCOMPLETE_COMING;
            packets[i] = cmdBytes(cmd, cmdType, sequenceNumber, flag, payload, from, to);
        }
        return packets;
    }

    /** An audio packet carrying the encoded audio. */
    public static byte[] getAudioBytesByPayload(byte[] payload) {
        // The payload must not be null here, unlike in the command builders.
        byte[] bytes = new byte[PackageStructure.AUDIO_HEADER_LENGTH + payload.length];
        bytes[0] = (byte) EventManager.FLAG_AUDIO;
        bytes[1] = (byte) (payload.length >> 8);
        bytes[2] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, PackageStructure.AUDIO_HEADER_LENGTH, payload.length);
        return bytes;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        return Util.byteArrayToHexString(bytes);
    }

    @Override
    public String toString() {
        return "PackageInfo{type=" + type + ", cmdType=" + cmdType + ", sequenceNumber=" + sequenceNumber
                + ", cmd=" + cmd + ", flagMD=" + flagMD + ", payloadLength="
                + (payload == null ? 0 : payload.length) + '}';
    }
}
