/*
 * Connection used for one pending request. Once the service binds, the binder is wrapped and
 * stored on the manager, the manager's bind condition is opened, and the pending entry's callback
 * receives the binder. A disconnect clears only the stored binder.
 */
package com.android.bluetooth.ble.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The connection to Settings' WifiInfoService that EasyTetherCoreManager binds for a Wi-Fi
 * operation: once bound, the binder is kept, the waiting caller is released and the operation runs.
 */
class WifiInfoServiceConnection implements ServiceConnection {
    final EasyTetherCoreManager manager;
    final PendingCallbackEntry entry;

    WifiInfoServiceConnection(EasyTetherCoreManager manager, PendingCallbackEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("EasyTetherCoreManager", "WifiInfoService connected, id = " + this.entry.callbackId);
        IBleAppService binder = WifiInfoServiceStub.asInterface(service);
        // Stored before the condition opens, so a thread woken by open() already finds the binder
        // set.
        EasyTetherCoreManager.setWifiBinder(this.manager, binder);
        EasyTetherCoreManager.getBindCondition(this.manager).open();
        this.entry.callback.accept(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("EasyTetherCoreManager", "WifiInfoService disconnected");
        // Only the binder is cleared. The bind condition is not closed here.
        EasyTetherCoreManager.setWifiBinder(this.manager, null);
    }
}
