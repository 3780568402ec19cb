/*
 * When a client's binder dies, unlinks this recipient from that binder and removes the client's
 * key from the service's client map.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.util.Log;

final class NearbyServiceDeathRecipient implements IBinder.DeathRecipient {
    final AppConfig clientBinder;
    final String clientKey;
    final MiuiNearbyService service;

    public NearbyServiceDeathRecipient(MiuiNearbyService service, String clientKey, AppConfig appConfig) {
        this.service = service;
        this.clientKey = clientKey;
        this.clientBinder = appConfig;
    }

    @Override
    public void binderDied() {
        Log.d("MiuiNearbyService", "binderDied " + this.clientKey);
        AppConfig iInterface = this.clientBinder;
        if (iInterface != null) {
            // Unlinking stops further death notices through this recipient.
            iInterface.asBinder().unlinkToDeath(this, 0);
        }
        // Removal holds the map's own lock, so it does not interleave with other code that
        // synchronizes on the map.
        synchronized (MiuiNearbyService.getClientMap(this.service)) {
            MiuiNearbyService.getClientMap(this.service).remove(this.clientKey);
        }
    }
}
