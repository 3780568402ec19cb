package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;

/**
 * ChannelInnerListener whose callbacks all go to native code. getFeatures is the exception and
 * returns null.
 */
class NConnMgrChannelListener extends NObject implements ChannelInnerListener {
    private final boolean mDiscarded = false;

    public NConnMgrChannelListener() {
    }

    @Override
    public String getFeatures() {
        return null;
    }

    @Override
    public native void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo);

    @Override
    public native void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int error);

    @Override
    public native void onChannelCreated(String deviceId, ServiceName serviceName, ChannelInfo channelInfo);

    @Override
    public native void onChannelRelease(int channelId, int reason);

    @Override
    public native void onException(int serverState);

    @Override
    public native void onReceived(int channelId, byte[] payload, int confirmPolicy);

    @Override
    public native void onRequestSocketPort(String deviceId, ServiceName serviceName, int reason);

    @Override
    public native void onServerRegisterStatus(ServiceName serviceName, int serverState);
}
