/*
 * Channel manager backed by a native object. The constructor installs the context's class loader
 * for NObject and then initializes the native side with the context, the
 * ContinuityConnectionManager and a DirectExecutor. Each public method forwards its arguments to
 * NativeChannelLib with this object as the handle and returns the native result code.
 * createChannel2 takes a LinkAddress where createChannel takes a device id string.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.netbus.LinkAddress;

import java.util.concurrent.Executor;

class NChannelManager extends NObject {

    public NChannelManager(Context context, ContinuityConnectionManager service) {
        // Runs before initialize, so the loader is already set when native code is first entered
        // for this manager.
        NObject.setClassLoader(context.getClassLoader());
        initialize(context, service, new DirectExecutor());
    }

    private void initialize(Context context, ContinuityConnectionManager service, Executor executor) { NativeChannelLib.initialize(this, context, service, executor); }

    public int confirmChannel(int channelId, int isConfirm, String payload) { return NativeChannelLib.confirmChannel(this, channelId, isConfirm, payload); }
    public int createChannel(String deviceId, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener, Executor executor) { return NativeChannelLib.createChannel(this, deviceId, serviceName, options, listener, executor); }
    public int createChannel2(LinkAddress deviceId, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener, Executor executor) { return NativeChannelLib.createChannel2(this, deviceId, serviceName, options, listener, executor); }
    public int destroyChannel(int channelId) { return NativeChannelLib.destroyChannel(this, channelId); }
    public int registerChannelListener(ServiceName serviceName, ServerChannelOptions options, ChannelListener listener, Executor executor) { return NativeChannelLib.registerChannelListener(this, serviceName, options, listener, executor); }
    public int unregisterChannelListener(ServiceName serviceName) { return NativeChannelLib.unregisterChannelListener(this, serviceName); }
}
