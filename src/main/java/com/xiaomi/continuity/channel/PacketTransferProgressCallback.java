/*
 * Receives progress updates for a packet sent through NChannel's send overload that takes a
 * callback and an executor.
 */
package com.xiaomi.continuity.channel;

public interface PacketTransferProgressCallback {

    void onPacketTransferProgressUpdate(Packet packet, PacketTransferProgress progress);

}
