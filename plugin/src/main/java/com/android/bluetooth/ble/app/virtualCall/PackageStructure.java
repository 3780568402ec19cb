/*
 * Holds the fixed header sizes and opcode-type values that PackageInfo uses to build and check
 * packets.
 */
package com.android.bluetooth.ble.app.virtualCall;

/**
 * Layout of a virtual call packet. A command packet is
 * [type 0][opcode type][sequence number][opcode][MD flag][payload length, 2 bytes big endian][payload];
 * an audio packet is [type 3][payload length, 2 bytes big endian][payload].
 */
public final class PackageStructure {
    public static final int OPCODE_TYPE_CMD = 0;
    public static final int OPCODE_TYPE_NOTIFY = 1;

    /**
     * Five one-byte fields plus two length bytes; the audio header is the type byte plus the same
     * two length bytes.
     */
    public static final int CMD_HEADER_LENGTH = 7;
    public static final int AUDIO_HEADER_LENGTH = 3;

    private PackageStructure() {
    }
}
