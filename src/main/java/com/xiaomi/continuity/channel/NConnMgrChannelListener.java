/*
 * Routes every channel event from the connection manager into native code by passing its arguments
 * on unchanged, with this object as the native handle. No event is filtered, reordered or buffered
 * in Java, so how callbacks are handled and in what thread is decided entirely on the native side.
 */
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
    public void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) { NativeChannelLib.onChannelConfirm(this, deviceId, serviceName, channelId, confirmInfo); }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int error) { NativeChannelLib.onChannelCreateFailed(this, deviceId, serviceName, channelId, error); }

    @Override
    public void onChannelCreated(String deviceId, ServiceName serviceName, ChannelInfo channelInfo) { NativeChannelLib.onChannelCreated(this, deviceId, serviceName, channelInfo); }

    @Override
    public void onChannelRelease(int channelId, int reason) { NativeChannelLib.onChannelRelease(this, channelId, reason); }

    /**
     * serverState goes to its own native entry point, separate from onServerRegisterStatus, so
     * native code can tell the two events apart even though both carry the same kind of int.
     */
    @Override
    public void onException(int serverState) { NativeChannelLib.onException(this, serverState); }

    /**
     * The Java side neither copies nor checks the payload. The same array reference and the raw
     * confirmPolicy int are handed to native code.
     */
    @Override
    public void onReceived(int channelId, byte[] payload, int confirmPolicy) { NativeChannelLib.onReceived(this, channelId, payload, confirmPolicy); }

    @Override
    public void onRequestSocketPort(String deviceId, ServiceName serviceName, int reason) { NativeChannelLib.onRequestSocketPort(this, deviceId, serviceName, reason); }

    @Override
    public void onServerRegisterStatus(ServiceName serviceName, int serverState) { NativeChannelLib.onServerRegisterStatus(this, serviceName, serverState); }
}
