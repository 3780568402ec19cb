package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

/**
 * Listener to channel created and received.
 */
public interface ChannelListener {

    /**
     * Called when a client want to create a communication channel.
     * @param device the source device which requests the channel.
     * @param serviceName the service name of the channel.
     * @param connectMediumType the connect medium type
     * @param confirmInfo the confirm info of the request.
     */
    void onChannelConfirm(String device, ServiceName serviceName, int connectMediumType, ConfirmInfo confirmInfo);

    /**
     * Called when a client want to create a communication channel.
     * @param deviceId the source device which requests the channel.
     * @param serviceName the service name of the channel.
     * @param connectMediumType the connect medium type
     * @param confirmInfo confirm info, includes confirm info V2.
     */
    default void onChannelConfirmV2(String deviceId, ServiceName serviceName, int connectMediumType,
            ConfirmInfoV2 confirmInfo) {
        // Converts to the older form so a listener that only implements onChannelConfirm still
        // gets requests; user data and system data are dropped, and a null confirmInfo throws.
        onChannelConfirm(deviceId, serviceName, connectMediumType, confirmInfo.toConfirmInfo());
    }

    /**
     * Called when the channel created success.
     */
    void onChannelCreateSuccess(Channel channel);

    /**
     * Called when the channel creation is failed.
     * @param device the source device.
     * @param serviceName the service name of the channel.
     * @param option the operation option.
     * @param reason the failure reason.
     */
    void onChannelCreateFailed(String device, ServiceName serviceName, int option, int reason);

    /**
     * Called when a communication channel receive data.
     */
    void onChannelReceive(Channel channel, Packet packet);

    /**
     * Called when a communication channel is release.
     */
    void onChannelRelease(Channel channel, int reason);

    /**
     * Empty by default, so progress updates are ignored unless overridden.
     */
    default void onChannelTransferProgressUpdate(Channel channel, Packet packet,
            PacketTransferProgress progress) {

    }
}
