/*
 * AIDL stub returned from MiuiBluetoothPlatformService.onBind, which forwards each call to the
 * service through its package-level static helpers. The service is held by weak reference. Every
 * method first checks that the service is still reachable and, if not, logs and returns a neutral
 * value: nothing, null or false.
 */
package com.xiaomi.bluetooth;

import android.os.IBinder;
import android.util.Log;

import com.xiaomi.bluetooth.nearby.IPlatformService$Stub;
import com.xiaomi.bluetooth.nearby.IPlatformServiceEventCallback;

import java.lang.ref.WeakReference;

class PlatformServiceBinder extends IPlatformService$Stub {

    /**
     * Held weakly so that a client that still holds this binder does not keep a destroyed service
     * in memory.
     */
    private WeakReference serviceRef;

    PlatformServiceBinder(MiuiBluetoothPlatformService mService) {
        this.serviceRef = new WeakReference(mService);
    }

    @Override
    public int getVersion() {
        // Constant 1, the same value the service stores as VERSION in global settings.
        return 1;
    }

    @Override
    public void register(String pkgName, IPlatformServiceEventCallback callback) {
        try {
            if (this.serviceRef == null || this.serviceRef.get() == null) {
                Log.d("MiuiBluetoothPlatformService", "service is null");
                return;
            }
            // Any exception from the call is logged and swallowed, so the remote caller never sees
            // a failure.
            MiuiBluetoothPlatformService.callRegister((MiuiBluetoothPlatformService)this.serviceRef.get(), pkgName, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void unRegister(String pkgName) {
        try {
            if (this.serviceRef == null || this.serviceRef.get() == null) {
                Log.d("MiuiBluetoothPlatformService", "service is null");
                return;
            }
            MiuiBluetoothPlatformService.callUnRegister((MiuiBluetoothPlatformService)this.serviceRef.get(), pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder getBinder() {
        try {
            if (this.serviceRef == null || this.serviceRef.get() == null) {
                Log.d("MiuiBluetoothPlatformService", "service is null");
                return null;
            }

            // Null until the internal service has connected, and null again after it disconnects
            // or the service is destroyed.
            return ((MiuiBluetoothPlatformService)this.serviceRef.get()).getBinder();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean bindInternalService(String name, IPlatformServiceEventCallback callback) {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                // Reports whether bindService was accepted, not whether the connection exists yet;
                // the binder arrives later through the callback.
                return MiuiBluetoothPlatformService.callBindInternalService((MiuiBluetoothPlatformService)this.serviceRef.get(), name, callback);
            } else {
                Log.d("MiuiBluetoothPlatformService", "service is null");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
