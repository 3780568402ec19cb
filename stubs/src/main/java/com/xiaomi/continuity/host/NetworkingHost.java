package com.xiaomi.continuity.host;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import trusteddevice.IServiceListener;
import trusteddevice.NetworkingManagerStub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host program's networking service (component
 * com.xiaomi.continuity.networking.service.NetworkingService), which is not part of this app. It
 * keeps the trusted devices and business services it is given, answers queries from them, and
 * tells every added listener of a device change. kill() makes its binder die; a dead host holds no
 * listeners.
 */
public class NetworkingHost extends NetworkingManagerStub {
    private static final String DESCRIPTOR = "com.xiaomi.continuity.networking.INetworkingManager";

    private final TrustedDeviceInfo localDevice;
    private final Map<String, TrustedDeviceInfo> devices = new LinkedHashMap<>();
    private final Map<String, List<BusinessServiceInfo>> services = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<IServiceListener> listeners = new ArrayList<>();
    private final List<DeathRecipient> recipients = new ArrayList<>();
    private volatile boolean alive = true;

    public NetworkingHost(TrustedDeviceInfo localDevice) {
        this.localDevice = localDevice;
        attachInterface(this, DESCRIPTOR);
    }

    /** A trusted device as the service reports it: id, type, name, medium and trust types. */
    public static TrustedDeviceInfo device(String id, int type, String name) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(id);
            parcel.writeInt(type);
            parcel.writeString(name);
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.setDataPosition(0);
            return new TrustedDeviceInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** A device joins or changes; every listener hears of it. */
    public void putTrustedDevice(TrustedDeviceInfo device) throws RemoteException {
        List<IServiceListener> heard;
        synchronized (this) {
            devices.put(device.getDeviceId(), device);
            heard = new ArrayList<>(listeners);
        }
        for (IServiceListener listener : heard) {
            listener.onDeviceChanged(device);
        }
    }

    public synchronized void putProperty(String name, int type, String value) {
        properties.put(name + "/" + type, value);
    }

    /** Plays the death of the host's process. */
    public void kill() {
        List<DeathRecipient> linked;
        synchronized (this) {
            alive = false;
            listeners.clear();
            linked = new ArrayList<>(recipients);
        }
        for (DeathRecipient recipient : linked) {
            recipient.binderDied();
        }
    }

    @Override
    public synchronized void linkToDeath(DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public synchronized boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }

    @Override
    public boolean isBinderAlive() {
        return alive;
    }

    @Override
    public synchronized int addServiceListener(String filterJson, IServiceListener listener) {
        listeners.add(listener);
        return 0;
    }

    @Override
    public synchronized void removeServiceListener(IServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public TrustedDeviceInfo getLocalDevice() {
        return localDevice;
    }

    @Override
    public synchronized List getServices(String deviceId) {
        return new ArrayList<>(services.getOrDefault(deviceId, new ArrayList<>()));
    }

    @Override
    public synchronized BusinessServiceInfo getServiceInfo(String deviceId, ServiceName serviceName) {
        for (BusinessServiceInfo info : services.getOrDefault(deviceId, new ArrayList<>())) {
            if (serviceName.getName().equals(info.getServiceName())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public synchronized TrustedDeviceInfo getTrustedDevice(String deviceId) {
        return devices.get(deviceId);
    }

    @Override
    public synchronized String queryNetwork(String name, int type, String packageName) {
        return properties.get(name + "/" + type);
    }

    @Override
    public synchronized int setServiceInfo(BusinessServiceInfo serviceInfo, String packageName) {
        services.computeIfAbsent(localDevice.getDeviceId(), id -> new ArrayList<>()).add(serviceInfo);
        return 0;
    }
}
