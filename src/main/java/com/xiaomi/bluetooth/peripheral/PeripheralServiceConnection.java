/*
 * Receives bind results for the real peripheral service and pushes them into
 * MiuiPeripheralConnectionService. On connect it wraps the binder, stores it in the static field,
 * repoints the client proxy, marks the service connected and publishes status 1. On disconnect it
 * reverses each step and publishes status 0. In both callbacks the static field is set first and
 * then read back, so the proxy always matches it.
 */
package com.xiaomi.bluetooth.peripheral;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;

class PeripheralServiceConnection implements ServiceConnection {
    final MiuiPeripheralConnectionService service;

    PeripheralServiceConnection(MiuiPeripheralConnectionService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("MiuiPeripheralConnectionService", "onRealServiceConnected");
        MiuiPeripheralConnectionService.setRealService(IPeripheralConnectionServiceReal$Stub.asInterface(binder));
        // Reads back the field just set so that the proxy and the static reference agree.
        MiuiPeripheralConnectionService.getBinder(this.service).setServiceRef(MiuiPeripheralConnectionService.getRealService());
        MiuiPeripheralConnectionService.setConnected(this.service, true);
        Settings.Global.putInt(this.service.getContentResolver(), Constants.versionKey + "MiuiPeripheralConnectionService", 1);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("MiuiPeripheralConnectionService", "onRealServiceDisconnected");
        // onServiceDisconnected leaves the binding in place, so the real service can reconnect
        // later and the connect path runs again.
        MiuiPeripheralConnectionService.setRealService(null);
        MiuiPeripheralConnectionService.getBinder(this.service).setServiceRef(MiuiPeripheralConnectionService.getRealService());
        MiuiPeripheralConnectionService.setConnected(this.service, false);
        Settings.Global.putInt(this.service.getContentResolver(), Constants.versionKey + "MiuiPeripheralConnectionService", 0);
    }
}
