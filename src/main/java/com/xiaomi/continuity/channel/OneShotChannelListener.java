/*
 * Wraps a channel listener that removes itself from the connection manager once the channel ends.
 * It first forwards binder death, creation failure or release to the app listener, then
 * unregisters. Every other callback is forwarded with no removal.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

/**
 * channel生命周期内有效的listener。
 * 在binder退出、通道创建失败或通道释放时，从连接管理器中移出自身。
 */
class OneShotChannelListener extends ChannelInnerListenerWrapper{

    public OneShotChannelListener(ContinuityConnectionManager connectionManager,
                                  int channelType,
                                  ChannelInnerListener listener) {
        super(channelType,listener);
        this.manager = connectionManager;
    }

    /**
     * This is the manager the wrapper was added to; unregister removes the wrapper from the same
     * manager.
     */
    public final ContinuityConnectionManager manager;

    @Override
    public void onBinderDied() {
        super.onBinderDied();
        // Forwarding comes before unregistering, so the app is told even if removal changes the
        // manager's listener list.
        unregister(manager);
    }
    @Override
    public void onChannelCreateFailed(String sessionId, ServiceName serviceName,
                                      int channelId, int errorCode) {
        super.onChannelCreateFailed(sessionId, serviceName, channelId, errorCode);
        unregister(manager);
    }

    @Override
    public void onChannelRelease(final int channelId, int errorCode) {
        super.onChannelRelease(channelId,errorCode);
        unregister(manager);
    }
}
