/*
 * Gives each channel listener the lifetime of one channel by unregistering it from the connection
 * manager after it forwards a terminal event. Binder death, creation failure and release each end
 * that lifetime. The other callbacks pass through unchanged.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

/**
 * channel生命周期内有效的listener。
 * 在binder退出、通道创建失败或通道释放时，从连接管理器中移出自身。
 */
class RemovingChannelListener extends ChannelInnerListenerWrapper {

    public RemovingChannelListener(ContinuityConnectionManager connectionManager,
                                   int channelType,
                                   ChannelInnerListener listener) {
        super(channelType,listener);
        this.manager = connectionManager;
    }


    /**
     * Assigned in the constructor after super returns and used only to unregister this wrapper.
     */
    public final ContinuityConnectionManager manager;


    @Override
    public void onBinderDied() {
        super.onBinderDied();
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
        // After release the channel id is no longer live, so the wrapper stops receiving the
        // manager's callbacks.
        unregister(manager);
    }
}
