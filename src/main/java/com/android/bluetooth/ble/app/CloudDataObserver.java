/*
 * Content observer that reacts to any change in the watched data by logging it and passing message
 * code 27 to MiuiFastConnectService.sendServiceMessage; selfChange is not consulted.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class CloudDataObserver extends ContentObserver {

    final MiuiFastConnectService service;

    CloudDataObserver(MiuiFastConnectService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d("MiuiFastConnectService", "cloud data changed");
        MiuiFastConnectService.sendServiceMessage(this.service, 27, 0L);
    }
}
