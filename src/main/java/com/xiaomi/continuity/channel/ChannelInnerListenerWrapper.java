/*
 * Forwards binder callbacks to an app-side ChannelInnerListener and, as a ContinuityListener, can
 * be added to or removed from a connection manager through register and unregister. Both confirm
 * variants reach the listener as a single confirm call that takes ConfirmInfoV2. Binder death is
 * reported to the listener as exception code 502. getFeatures advertises the feature strings added
 * in the constructor.
 */
package com.xiaomi.continuity.channel;

import continuity.ipc.ContinuityListener;

import android.util.ArraySet;

import com.xiaomi.continuity.ServiceName;

import continuity.ipc.FeatureJson;

import java.util.Objects;
import java.util.Set;

class ChannelInnerListenerWrapper extends ChannelInnerListenerStub implements ContinuityListener{
    private final ChannelInnerListener listener;

    /** channel类型 */
    private final int channelType;

    /**
     * Filled once in the constructor and only read afterwards, when getFeatures serializes it.
     */
    private final Set features = new ArraySet<>();

    public ChannelInnerListenerWrapper(int channelType, ChannelInnerListener listener) {
        // A null listener fails here at construction rather than on the first callback.
        Objects.requireNonNull(listener, "invalid null lListener");
        this.channelType = channelType;
        this.listener = listener;
        features.add("channel.CONFIRM_WITH_USER_DATA");
        features.add("channel.NOTIFY_SERVER_CONNECTED");
    }

    @Override
    public String getFeatures() {
        return FeatureJson.toJson(features);
    }

    @Override
    public void onBinderDied() {
        listener.onException(502);
    }

    @Override
    public void onChannelConfirm(String sessionId, ServiceName serviceName, int channelId,
                                 ConfirmInfo info) {
        // A V1 confirm is copied field by field into a ConfirmInfoV2, with null for the two
        // trailing values that ConfirmInfo does not carry, so the listener needs only one confirm
        // method.
        ConfirmInfoV2 infoV2 = new ConfirmInfoV2(info.getTrustLevel(), info.getComparisonNumber(),
                info.getAppPackage(), info.getAppSignature(), info.getDevicePlatformType(),
                info.getMediumType(), null, null);
        listener.onChannelConfirm(sessionId, serviceName, channelId, infoV2);
    }

    @Override
    public void onChannelConfirmV2(String sessionId, ServiceName serviceName, int channelId, ConfirmInfoV2 info) {
        listener.onChannelConfirm(sessionId, serviceName, channelId, info);
    }

    @Override
    public void onChannelCreateFailed(String sessionId, ServiceName serviceName, int channelId,int errorCode) {
        listener.onChannelCreateFailed(sessionId, serviceName, channelId, errorCode);
    }

    @Override
    public void onChannelCreated(String sessionId, ServiceName serviceName, ChannelInfo channelInfo) {
        listener.onChannelCreated(sessionId, serviceName, channelInfo);
        // The transport key is wiped after the listener returns, so the listener must take
        // anything it needs from channelInfo during the call.
        channelInfo.WipeTransKey();
    }

    @Override
    public void onChannelRelease(int channelId, int errorCode) {
        listener.onChannelRelease(channelId, errorCode);
    }

    @Override
    public void onReceived(int channelId, byte[] buffer, int length) {
        listener.onReceived(channelId, buffer, length);
    }

    @Override
    public void onRequestSocketPort(String sessionId, ServiceName serviceName, int socketPort) {
        listener.onRequestSocketPort(sessionId, serviceName, socketPort);
    }

    @Override
    public void onServerRegisterStatus(ServiceName serviceName, int status) {
        listener.onServerRegisterStatus(serviceName, status);
    }

    /**
     * Adds this wrapper to the manager's service listeners, which is how it receives onBinderDied.
     */
    public void register(ContinuityConnectionManager connectionManager) {
        connectionManager.addServiceListener(this);
    }
    public void unregister(ContinuityConnectionManager connectionManager) {
        connectionManager.removeServiceListener(this);
    }
}
