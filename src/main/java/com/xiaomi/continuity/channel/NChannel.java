/*
 * Java peer of a native channel. Every query and send is forwarded to NativeChannelLib with this
 * object as the handle. Two static concurrent collections are shared by all instances and can be
 * touched from any thread: one maps a long handle to SendParams for a progress-tracked send, and
 * one holds NObjects. isActive reports a flag that the constructor sets to true.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

class NChannel extends NObject implements Channel {
    /**
     * Each entry holds the packet, callback and executor for one send, keyed by handle. Putting
     * the same handle again replaces the earlier entry.
     */
    private static final ConcurrentHashMap<Long, SendParams> sSendParamsMap = new ConcurrentHashMap<>();
    /**
     * Objects in this queue stay strongly reachable until stopListening removes them. remove drops
     * only the first matching occurrence.
     */
    private static final ConcurrentLinkedQueue<NObject> sListeningNObjs = new ConcurrentLinkedQueue<>();

    private boolean mActive;

    public NChannel() {
        mActive = true;
    }

    private static void addSendParams(long handle, SendParams sendParams) {
        sSendParamsMap.put(handle, sendParams);
    }

    private static void delSendParams(long handle) {
        sSendParamsMap.remove(handle);
    }

    private static SendParams getSendParams(long handle) {
        return sSendParamsMap.get(handle);
    }

    private static void keepListening(NObject nObj) {
        sListeningNObjs.add(nObj);
    }

    private static void stopListening(NObject nObj) {
        sListeningNObjs.remove(nObj);
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void send(Packet packet) {
        // The plain send goes through send2, which passes no progress callback or executor to the
        // native layer.
        send2(packet);
    }

    @Override
    public void send(Packet packet, PacketTransferProgressCallback progressCallback, Executor executor) { NativeChannelLib.send(this, packet, progressCallback, executor); }

    private void send2(Packet packet) { NativeChannelLib.send2(this, packet); }

    /**
     * Each part is a native call, so the string is the channel id and the device id joined by a
     * slash, such as "12/" followed by the device id.
     */
    public String toString() {
        return getChannelId() + "/" + getDeviceId();
    }

    public int getChannelId() { return NativeChannelLib.getChannelId(this); }

    public ChannelInfo getChannelInfo() { return NativeChannelLib.getChannelInfo(this); }

    public int getChannelRole() { return NativeChannelLib.getChannelRole(this); }

    public String getDeviceId() { return NativeChannelLib.getDeviceId(this); }

    public ServiceName getServiceName() { return NativeChannelLib.getServiceName(this); }

    public boolean hasFragmentSupport() { return NativeChannelLib.hasFragmentSupport(this); }

    /**
     * Immutable holder for the three values a progress-tracked send needs later.
     */
    static class SendParams {
        public final Packet packet;
        public final PacketTransferProgressCallback callback;
        public final Executor executor;

        public SendParams(Packet packet, PacketTransferProgressCallback callback, Executor executor) {
            this.packet = packet;
            this.callback = callback;
            this.executor = executor;
        }
    }
}
