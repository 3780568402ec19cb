package com.xiaomi.continuity.host;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ChannelInfo;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.ISendResultCallback;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.netbus.LinkAddress;

import continuity.ipc.ConnectionManagerStub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host program's "continuity_connection" service, which is not part of this app.
 * Channels loop back inside this process: a client channel opened to a service name that a
 * server registered gets a server end, bytes sent on one end are delivered to the other end's
 * listener, and destroying a channel releases both ends. Sending on a missing or released
 * channel reports SEND_FAILED_CHANNEL_NOT_EXIST (1). kill() makes the binder report itself dead.
 */
public class ConnectionHost extends ConnectionManagerStub {
    public static final int RESULT_OK = 0;
    public static final int SEND_FAILED_CHANNEL_NOT_EXIST = 1;
    public static final int CREATE_FAILED_NO_SERVER = 1104000;

    private static final class End {
        final int id;
        int peerId;
        final String deviceId;
        final ServiceName serviceName;
        final IChannelInnerListener listener;
        final int role;

        End(int id, String deviceId, ServiceName serviceName, IChannelInnerListener listener, int role) {
            this.id = id;
            this.deviceId = deviceId;
            this.serviceName = serviceName;
            this.listener = listener;
            this.role = role;
        }
    }

    private final String features;
    private final String localDeviceId;
    private final Map<ServiceName, IChannelInnerListener> servers = new HashMap<>();
    private final Map<Integer, End> channels = new HashMap<>();
    private final Map<Integer, Integer> confirmed = new HashMap<>();
    private int nextId = 1;
    private volatile boolean alive = true;

    /**
     * @param features the feature list the service reports (a JSON array of names)
     * @param localDeviceId the id that peers see for this device
     */
    public ConnectionHost(String features, String localDeviceId) {
        this.features = features;
        this.localDeviceId = localDeviceId;
    }

    public void kill() {
        alive = false;
    }

    @Override
    public boolean isBinderAlive() {
        return alive;
    }

    @Override
    public boolean pingBinder() {
        return alive;
    }

    public synchronized Integer confirmation(int channelId) {
        return confirmed.get(channelId);
    }

    private static ChannelInfo channelInfo(End end) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(end.id);
            parcel.writeInt(end.peerId);
            parcel.writeString(end.deviceId);
            parcel.writeParcelable(end.serviceName, 0);
            parcel.writeString("127.0.0.1");
            parcel.writeInt(0);
            parcel.writeInt(end.role);
            parcel.writeByte((byte) 1);
            parcel.writeString("127.0.0.1");
            parcel.writeInt(0);
            parcel.setDataPosition(0);
            return ChannelInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private int open(String deviceId, ServiceName serviceName, IChannelInnerListener listener) throws RemoteException {
        End client;
        End server = null;
        IChannelInnerListener serverListener;
        synchronized (this) {
            client = new End(nextId++, deviceId, serviceName, listener, 0);
            serverListener = servers.get(serviceName);
            if (serverListener != null) {
                server = new End(nextId++, localDeviceId, serviceName, serverListener, 1);
                server.peerId = client.id;
                client.peerId = server.id;
                channels.put(client.id, client);
                channels.put(server.id, server);
            }
        }
        if (server == null) {
            listener.onChannelCreateFailed(deviceId, serviceName, client.id, CREATE_FAILED_NO_SERVER);
            return client.id;
        }
        serverListener.onChannelCreated(localDeviceId, serviceName, channelInfo(server));
        listener.onChannelCreated(deviceId, serviceName, channelInfo(client));
        return client.id;
    }

    @Override
    public synchronized void confirmChannel(int channelId, int confirm, ChannelConfirmOptions options) {
        confirmed.put(channelId, confirm);
    }

    @Override
    public synchronized void sendData(int channelId, int confirm, String userData) {
        confirmed.put(channelId, confirm);
    }

    @Override
    public synchronized void sendMessage(int channelId, int confirm) {
        confirmed.put(channelId, confirm);
    }

    @Override
    public int connectWithAddress(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException {
        return open(String.valueOf(address), serviceName, listener);
    }

    @Override
    public int connectWithAddressV2(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException {
        return open(String.valueOf(address), serviceName, listener);
    }

    @Override
    public int openClient(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException {
        return open(deviceId, serviceName, listener);
    }

    @Override
    public int openClientV2(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException {
        return open(deviceId, serviceName, listener);
    }

    @Override
    public void destroyChannel(int channelId) throws RemoteException {
        End end;
        End peer;
        synchronized (this) {
            end = channels.remove(channelId);
            peer = end == null ? null : channels.remove(end.peerId);
        }
        if (end != null) {
            end.listener.onChannelRelease(end.id, 0);
        }
        if (peer != null) {
            peer.listener.onChannelRelease(peer.id, 0);
        }
    }

    @Override
    public String getConnectionInfo() {
        return features;
    }

    @Override
    public synchronized Bundle getExtras(int channelId, int type) {
        Bundle bundle = new Bundle();
        End end = channels.get(channelId);
        bundle.putInt("result", end == null ? SEND_FAILED_CHANNEL_NOT_EXIST : RESULT_OK);
        if (end != null) {
            bundle.putString("deviceId", end.deviceId);
        }
        return bundle;
    }

    @Override
    public void setServicePriority(ServiceName serviceName, int priority) {
    }

    @Override
    public void updateChannel(int channelId, int port) {
    }

    @Override
    public int startServer(String packageName, ServiceName serviceName, ServerChannelOptions options,
            IChannelInnerListener listener) throws RemoteException {
        synchronized (this) {
            servers.put(serviceName, listener);
        }
        listener.onServerRegisterStatus(serviceName, RESULT_OK);
        return RESULT_OK;
    }

    @Override
    public synchronized int getServiceState(ServiceName serviceName) {
        return servers.remove(serviceName) != null ? RESULT_OK : SEND_FAILED_CHANNEL_NOT_EXIST;
    }

    @Override
    public int sendBytes(int channelId, byte[] data, Bundle extras, ISendResultCallback callback) throws RemoteException {
        End peer;
        synchronized (this) {
            End end = channels.get(channelId);
            peer = end == null ? null : channels.get(end.peerId);
        }
        if (peer == null) {
            callback.onResult(SEND_FAILED_CHANNEL_NOT_EXIST, "channel " + channelId + " does not exist");
            return SEND_FAILED_CHANNEL_NOT_EXIST;
        }
        peer.listener.onReceived(peer.id, data, data.length);
        callback.onResult(RESULT_OK, "success");
        return RESULT_OK;
    }
}
