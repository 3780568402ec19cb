/*
 * Holds the descriptor string and the two method signatures that
 * IPlatformServiceEventCallback$Stub and its Proxy both implement, so both ends agree on the token
 * and the arguments.
 */
package com.xiaomi.bluetooth.nearby;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Callback of the platform service to a registered client: a bound internal service connected or
 * disconnected. One-way; the binder side is IPlatformServiceEventCallback$Stub.
 */
public interface IPlatformServiceEventCallback extends android.os.IInterface {
    String DESCRIPTOR = "com.xiaomi.bluetooth.nearby.IPlatformServiceEventCallback";

    void onServiceConnected(ComponentName name, IBinder service) throws RemoteException;

    void onServiceDisconnected(ComponentName name) throws RemoteException;
}
