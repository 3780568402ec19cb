/*
 * Bridges a bound service's connection callbacks to a MiBleDeviceManagerService. On connect it
 * hands the service the binder as an IBleCallbackManager, and on disconnect it clears it. The
 * service is held through a weak reference, so callbacks that arrive after it has been collected
 * are only logged.
 */
package com.android.bluetooth.ble.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.lang.ref.WeakReference;

class AppServiceConnection implements ServiceConnection {

    /**
     * Weak so this connection does not keep the service alive; get() may return null in either
     * callback.
     */
    private WeakReference serviceRef;

    public AppServiceConnection(MiBleDeviceManagerService service) {
        this.serviceRef = new WeakReference(service);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MiBleDeviceManagerService service = (MiBleDeviceManagerService) this.serviceRef.get();
        Log.d("MiBleDeviceManagerService", "AppService connected");
        if (service != null) {
            try {
                // A binder that is not an IBleCallbackManager is logged instead of thrown, and
                // setNotificationHelper is not called, so whatever helper was set before stays.
                MiBleDeviceManagerService.setNotificationHelper(service, (IBleCallbackManager) binder);
            } catch (ClassCastException e) {
                Log.e("MiBleDeviceManagerService", "onServiceConnected:", e);
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MiBleDeviceManagerService service = (MiBleDeviceManagerService) this.serviceRef.get();
        Log.d("MiBleDeviceManagerService", "AppService disconnected");
        if (service != null) {
            // Passing null clears the helper that the connect callback installed.
            MiBleDeviceManagerService.setNotificationHelper(service, null);
        }

    }
}
