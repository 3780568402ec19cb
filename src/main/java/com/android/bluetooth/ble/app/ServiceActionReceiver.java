/*
 * Broadcast receiver that forwards each received action and its extras to every BleDevice notifier
 * held by the service. It only logs when the service is gone or has no notifiers.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;

class ServiceActionReceiver extends BroadcastReceiver {
    /**
     * The weak reference lets the service be collected while this receiver is still registered;
     * onReceive then finds null and drops the broadcast.
     */
    private WeakReference serviceRef;

    public ServiceActionReceiver(MiuiBleAppService service) {
        serviceRef = new WeakReference(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MiuiBleAppService mService = (MiuiBleAppService) serviceRef.get();
        String action = intent.getAction();
        Log.d(MiuiBleAppService.getTag(), "get action: " + action);
        if (mService == null) {
            Log.d(MiuiBleAppService.getTag(), "service is null");
        } else if (MiuiBleAppService.getNotifiers(mService).isEmpty()) {
            Log.e(MiuiBleAppService.getTag(), "No available profile is null");
        } else {
            Bundle extras = intent.getExtras();
            for (BleDevice cls : (Collection<BleDevice>) MiuiBleAppService.getNotifiers(mService).values()) {
                // Every notifier receives the same action string and the same extras bundle.
                cls.sendToHandler(action, extras);
            }
        }
    }
}
