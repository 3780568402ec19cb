package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

import java.util.concurrent.Executor;

/**
 * Represent a connection between two nodes
 */
public interface Channel {

    /**
     * Send packet to remote.
     * @param packet the packet to be send.
     */
    void send(Packet packet);

    /**
     * Send packet to remote.
     * @param packet the packet to be send.
     */
    void send(Packet packet, PacketTransferProgressCallback callback, Executor executor);

    /**
     * Get a unique channel id
     */
    int getChannelId();

    /**
     * Get device ID which the channel is connecting to.
     */
    String getDeviceId();

    /**
     * Get channel's serviceName.
     */
    ServiceName getServiceName();

    /**
     * Get channel's role.
     */
    int getChannelRole();

    /**
     * Check channel if is active.
     */
    boolean isActive();

    /**
     * return channel info
     * */
    ChannelInfo getChannelInfo();

    /**
     * Whether this channel has support fragmenting the packet.
     */
    boolean hasFragmentSupport();
}
