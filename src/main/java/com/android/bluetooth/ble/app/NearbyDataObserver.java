/*
 * Content observer that answers any change by sending message 100 to MiuiNearbyServiceV2's
 * handler, so the work runs on that handler's thread; selfChange is ignored.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;

class NearbyDataObserver extends ContentObserver {

    final MiuiNearbyServiceV2 service;

    NearbyDataObserver(MiuiNearbyServiceV2 service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        MiuiNearbyServiceV2.getHandler(this.service).sendMessage(MiuiNearbyServiceV2.getHandler(this.service).obtainMessage(100));
    }
}
