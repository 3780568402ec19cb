package com.xiaomi.continuity.channel;

import android.content.Context;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.netbus.LinkAddress;

import java.util.concurrent.Executor;

/**
 * Java front for the native channel manager. All channel operations are native.
 */
class NChannelManager extends NObject {

    public NChannelManager(Context context, ContinuityConnectionManager service) {
        // The class loader is set before initialize so it is in place when native code first runs.
        NObject.setClassLoader(context.getClassLoader());
        initialize(context, service, new DirectExecutor());
    }

    private native void initialize(Context context, ContinuityConnectionManager service, Executor executor);

    /**
     * isConfirm is passed as an int, not a boolean.
     */
    public native int confirmChannel(int channelId, int isConfirm, String payload);
    public native int createChannel(String deviceId, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener, Executor executor);
    public native int createChannel2(LinkAddress deviceId, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener, Executor executor);
    public native int destroyChannel(int channelId);
    public native int registerChannelListener(ServiceName serviceName, ServerChannelOptions options, ChannelListener listener, Executor executor);
    public native int unregisterChannelListener(ServiceName serviceName);
}
