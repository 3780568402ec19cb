package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

/**
 * Unlike ChannelListener, callbacks here use channel ids and ChannelInfo instead of Channel
 * objects, and confirmation always arrives as ConfirmInfoV2.
 */
public interface ChannelInnerListener {

    void onChannelRelease(int channelId, int reason);

    void onChannelConfirm(String device, ServiceName service, int connectMediumType, ConfirmInfoV2 confirmInfo);

    void onChannelCreateFailed(String device, ServiceName service, int option, int reason);

    void onServerRegisterStatus(ServiceName serviceName, int status);

    void onChannelCreated(String deviceId, ServiceName serviceName, ChannelInfo info);

    void onReceived(int channelId, byte[] bytes, int totalLength);

    /**
     * Listening to the interface for the exception that triggered the logic.
     *
     * @param type exception type
     */
    default void onException(int type) {
    }

    /**
     * request alloc for socket port
     */
    void onRequestSocketPort(String device, ServiceName service, int socketType);

    /**
     * provide local device features.
     */
    String getFeatures();
}
