/*
 * Bound service exposing the sync-adapter binder of one process-wide MiCloudSyncAdapter. onCreate
 * builds it once under a static lock, and the Android lifecycle runs onCreate before onBind, so
 * onBind finds it set.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BluetoothSyncService extends Service {
    private static final Object      lock    = new Object();
    private static       MiCloudSyncAdapter syncAdapter;
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            return syncAdapter.getSyncAdapterBinder();
        }
    }

    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new MiCloudSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
