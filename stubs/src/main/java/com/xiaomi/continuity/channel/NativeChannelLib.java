package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.LinkAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Stand-in for the continuity SDK's native channel library (outside code: a shared library that no
 * registry serves). It does that library's work for the N* classes' native members in Java: the
 * channel manager forwards to ContinuityConnectionManager, service callbacks become
 * ChannelListener calls with NChannel and NPacket objects on the app's executor, and a send
 * reports its result as transfer progress (state 2 when done, 3 when it failed). Peer objects are
 * built and filled the way native code does, through their declared (private) members.
 */
final class NativeChannelLib {
    private static final String TAG = "ContinuityChannel.Native";
    static final int TRANSFER_DONE = 2;
    static final int TRANSFER_FAILED = 3;

    private static final class ManagerState {
        final ContinuityConnectionManager service;
        final Executor executor;

        ManagerState(ContinuityConnectionManager service, Executor executor) {
            this.service = service;
            this.executor = executor;
        }
    }

    private static final class ListenerState {
        final ContinuityConnectionManager service;
        final ChannelListener listener;
        final Executor executor;
        final Map<Integer, NChannel> channels = new ConcurrentHashMap<>();

        ListenerState(ContinuityConnectionManager service, ChannelListener listener, Executor executor) {
            this.service = service;
            this.listener = listener;
            this.executor = executor;
        }
    }

    private static final class ChannelState {
        final ChannelInfo info;
        final ContinuityConnectionManager service;

        ChannelState(ChannelInfo info, ContinuityConnectionManager service) {
            this.info = info;
            this.service = service;
        }
    }

    private static final class PacketState {
        final byte[] data;
        final boolean received;
        volatile boolean discarded;

        PacketState(byte[] data, boolean received) {
            this.data = data;
            this.received = received;
        }
    }

    private static final class SendState {
        final NChannel channel;
        final Packet packet;
        final PacketTransferProgressCallback callback;
        final Executor executor;

        SendState(NChannel channel, Packet packet, PacketTransferProgressCallback callback, Executor executor) {
            this.channel = channel;
            this.packet = packet;
            this.callback = callback;
            this.executor = executor;
        }
    }

    private static final Map<NChannelManager, ManagerState> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<NConnMgrChannelListener, ListenerState> LISTENERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<NChannel, ChannelState> CHANNELS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<NPacket, PacketState> PACKETS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<NConnMgrSendResultCallback, SendState> SENDS = new ConcurrentHashMap<>();

    private NativeChannelLib() {
    }

    // ---- NChannelManager

    static void initialize(NChannelManager manager, Context context, ContinuityConnectionManager service, Executor executor) {
        MANAGERS.put(manager, new ManagerState(service, executor));
    }

    private static NConnMgrChannelListener listenerFor(ManagerState state, ChannelListener listener, Executor executor) {
        NConnMgrChannelListener inner = new NConnMgrChannelListener();
        LISTENERS.put(inner, new ListenerState(state.service, listener, executor));
        return inner;
    }

    static int confirmChannel(NChannelManager manager, int channelId, int isConfirm, String payload) {
        return MANAGERS.get(manager).service.confirmChannel(channelId, isConfirm, new ChannelConfirmOptions(payload, null));
    }

    static int createChannel(NChannelManager manager, String deviceId, ServiceName serviceName,
            ClientChannelOptionsV2 options, ChannelListener listener, Executor executor) {
        ManagerState state = MANAGERS.get(manager);
        return state.service.createChannel(deviceId, serviceName, options, listenerFor(state, listener, executor), state.executor);
    }

    static int createChannel2(NChannelManager manager, LinkAddress address, ServiceName serviceName,
            ClientChannelOptionsV2 options, ChannelListener listener, Executor executor) {
        ManagerState state = MANAGERS.get(manager);
        return state.service.createChannel(address, serviceName, options, listenerFor(state, listener, executor), state.executor);
    }

    static int destroyChannel(NChannelManager manager, int channelId) {
        return MANAGERS.get(manager).service.destroyChannel(channelId);
    }

    static int registerChannelListener(NChannelManager manager, ServiceName serviceName, ServerChannelOptions options,
            ChannelListener listener, Executor executor) {
        ManagerState state = MANAGERS.get(manager);
        return state.service.registerChannelListener(serviceName, options, listenerFor(state, listener, executor), state.executor);
    }

    static int unregisterChannelListener(NChannelManager manager, ServiceName serviceName) {
        return MANAGERS.get(manager).service.unregisterChannelListener(serviceName);
    }

    // ---- NConnMgrChannelListener: service callbacks turned into ChannelListener calls

    static void onChannelConfirm(NConnMgrChannelListener inner, String deviceId, ServiceName serviceName, int channelId,
            ConfirmInfoV2 confirmInfo) {
        ListenerState state = LISTENERS.get(inner);
        state.executor.execute(() -> state.listener.onChannelConfirmV2(deviceId, serviceName, channelId, confirmInfo));
    }

    static void onChannelCreateFailed(NConnMgrChannelListener inner, String deviceId, ServiceName serviceName,
            int channelId, int error) {
        ListenerState state = LISTENERS.get(inner);
        state.executor.execute(() -> state.listener.onChannelCreateFailed(deviceId, serviceName, channelId, error));
    }

    static void onChannelCreated(NConnMgrChannelListener inner, String deviceId, ServiceName serviceName, ChannelInfo channelInfo) {
        ListenerState state = LISTENERS.get(inner);
        NChannel channel = new NChannel();
        CHANNELS.put(channel, new ChannelState(channelInfo, state.service));
        state.channels.put(channelInfo.getChannelId(), channel);
        state.executor.execute(() -> state.listener.onChannelCreateSuccess(channel));
    }

    static void onChannelRelease(NConnMgrChannelListener inner, int channelId, int reason) {
        ListenerState state = LISTENERS.get(inner);
        NChannel channel = state.channels.remove(channelId);
        if (channel == null) {
            return;
        }
        setField(NChannel.class, channel, "mActive", false);
        state.executor.execute(() -> state.listener.onChannelRelease(channel, reason));
    }

    static void onException(NConnMgrChannelListener inner, int serverState) {
        ListenerState state = LISTENERS.get(inner);
        for (Integer channelId : new ArrayList<>(state.channels.keySet())) {
            onChannelRelease(inner, channelId, serverState);
        }
    }

    static void onReceived(NConnMgrChannelListener inner, int channelId, byte[] payload, int length) {
        ListenerState state = LISTENERS.get(inner);
        NChannel channel = state.channels.get(channelId);
        if (channel == null || payload == null) {
            Log.w(TAG, "data for unknown channel " + channelId);
            return;
        }
        byte[] data = new byte[Math.min(Math.max(length, 0), payload.length)];
        System.arraycopy(payload, 0, data, 0, data.length);
        NPacket packet = newPacket(data, 1, "", "", "", true);
        state.executor.execute(() -> state.listener.onChannelReceive(channel, packet));
    }

    static void onRequestSocketPort(NConnMgrChannelListener inner, String deviceId, ServiceName serviceName, int reason) {
        Log.d(TAG, "socket port requested by " + deviceId + " for " + serviceName);
    }

    static void onServerRegisterStatus(NConnMgrChannelListener inner, ServiceName serviceName, int serverState) {
        Log.d(TAG, "server " + serviceName + " state " + serverState);
    }

    // ---- NChannel

    private static ChannelInfo info(NChannel channel) {
        return CHANNELS.get(channel).info;
    }

    static int getChannelId(NChannel channel) {
        return info(channel).getChannelId();
    }

    static ChannelInfo getChannelInfo(NChannel channel) {
        return info(channel);
    }

    static int getChannelRole(NChannel channel) {
        return info(channel).getChannelRole();
    }

    static String getDeviceId(NChannel channel) {
        return info(channel).getDeviceId();
    }

    static ServiceName getServiceName(NChannel channel) {
        return info(channel).getServiceName();
    }

    static boolean hasFragmentSupport(NChannel channel) {
        return false;
    }

    static void send2(NChannel channel, Packet packet) {
        send(channel, packet, null, null);
    }

    static void send(NChannel channel, Packet packet, PacketTransferProgressCallback callback, Executor executor) {
        ChannelState state = CHANNELS.get(channel);
        NConnMgrSendResultCallback result = new NConnMgrSendResultCallback();
        SENDS.put(result, new SendState(channel, packet, callback, executor));
        int status = state.service.send(getChannelId(channel), packet.asBytes(), new Bundle(), result, new DirectExecutor());
        if (status != 0 && SENDS.containsKey(result)) {
            onResult(result, status, "send failed");
        }
    }

    // ---- NConnMgrSendResultCallback

    static void onProgress(NConnMgrSendResultCallback result, int progress) {
        SendState send = SENDS.get(result);
        if (send != null && send.callback != null) {
            long total = send.packet.getContentLength();
            report(send, 1, total, total * progress / 100);
        }
    }

    static void onResult(NConnMgrSendResultCallback result, int status, String message) {
        SendState send = SENDS.remove(result);
        if (send == null) {
            return;
        }
        if (status != 0) {
            Log.w(TAG, "send on " + send.channel + " failed: " + status + " " + message);
        }
        if (send.callback != null) {
            long total = send.packet.getContentLength();
            report(send, status == 0 ? TRANSFER_DONE : TRANSFER_FAILED, total, status == 0 ? total : 0);
        }
    }

    private static void report(SendState send, int state, long total, long transferred) {
        PacketTransferProgress progress = new PacketTransferProgress();
        setField(PacketTransferProgress.class, progress, "transferState", state);
        setField(PacketTransferProgress.class, progress, "totalLength", total);
        setField(PacketTransferProgress.class, progress, "transferredLength", transferred);
        Executor executor = send.executor != null ? send.executor : new DirectExecutor();
        executor.execute(() -> send.callback.onPacketTransferProgressUpdate(send.packet, progress));
    }

    // ---- NPacket

    private static NPacket newPacket(byte[] data, int type, String contentType, String filename, String tag, boolean received) {
        try {
            Constructor<NPacket> constructor = NPacket.class.getDeclaredConstructor(PacketInfo.class, Bundle.class);
            constructor.setAccessible(true);
            NPacket packet = constructor.newInstance(new PacketInfo(type, data.length, contentType, filename, tag), new Bundle());
            PACKETS.put(packet, new PacketState(data, received));
            return packet;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PacketState live(NPacket packet) {
        PacketState state = PACKETS.get(packet);
        if (state.discarded) {
            throw new IllegalStateException("packet discarded");
        }
        return state;
    }

    static NPacket fromBytes(byte[] data) {
        return newPacket(data.clone(), 1, "", "", "", false);
    }

    static NPacket fromFile(File file, String tag) {
        try (InputStream in = new FileInputStream(file)) {
            return newPacket(in.readAllBytes(), 2, "", file.getName(), tag, false);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file, e);
        }
    }

    static NPacket fromInputStream(InputStream inputStream, long contentLength, String contentType, String filename, String tag) {
        try (InputStream in = inputStream) {
            return newPacket(in.readAllBytes(), 3, contentType, filename, tag, false);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read stream", e);
        }
    }

    static byte[] asBytes(NPacket packet) {
        return live(packet).data.clone();
    }

    static void asFile(NPacket packet, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(live(packet).data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    static InputStream asInputStream(NPacket packet) {
        return new ByteArrayInputStream(live(packet).data);
    }

    static void asOutput(NPacket packet, OutputStream outputStream) {
        try {
            outputStream.write(live(packet).data);
            outputStream.flush();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write packet", e);
        }
    }

    static void discard(NPacket packet) {
        PACKETS.get(packet).discarded = true;
    }

    static boolean isDiscarded(NPacket packet) {
        return PACKETS.get(packet).discarded;
    }

    static boolean isReceived(NPacket packet) {
        return PACKETS.get(packet).received;
    }

    private static void setField(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
