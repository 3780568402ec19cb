/*
 * Immutable metadata for a packet. NPacket's getters read the length, file name, type and tag from
 * these fields. A contentLength of -1 is what the Packet stream factories pass when the length is
 * unknown.
 */
package com.xiaomi.continuity.channel;

public class PacketInfo {

    public final long contentLength;
    public final String contentType;
    public final String filename;
    public final int packetType;
    public final String tag;

    public PacketInfo(int packetType, long contentLength, String contentType, String filename, String tag) {
        this.packetType = packetType;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.filename = filename;
        this.tag = tag;
    }

}
