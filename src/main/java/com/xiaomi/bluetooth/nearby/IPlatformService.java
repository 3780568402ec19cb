/*
 * Binder interface for registering named services with event callbacks and for querying a binder
 * and a version number; DESCRIPTOR is the token that both proxy and stub check.
 */
package com.xiaomi.bluetooth.nearby;

public interface IPlatformService extends android.os.IInterface {
    String DESCRIPTOR = "com.xiaomi.bluetooth.nearby.IPlatformService";

    void register(String identifier, IPlatformServiceEventCallback callback) throws android.os.RemoteException;

    void unRegister(String serviceName) throws android.os.RemoteException;

    boolean bindInternalService(String serviceName, IPlatformServiceEventCallback callback) throws android.os.RemoteException;

    android.os.IBinder getBinder() throws android.os.RemoteException;

    int getVersion() throws android.os.RemoteException;
}
