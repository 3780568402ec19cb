/*
 * Reacts to boot, Bluetooth-on and user-switch broadcasts by posting tasks to one lazily created
 * background thread that every receiver instance shares, so the tasks run one at a time in the
 * order they were posted. A static last-synced user id stops a repeated switch to the same user
 * from queuing another sync.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.util.Log;

import app.bluetooth.plugin.ProvisionUtil2;

/**
 * The app's start receiver: after boot and each time Bluetooth turns on it starts the app's
 * services (each starter checks its own switch; fast connect is off only where the device
 * property switches it off), and on a user switch it asks for a sync of the
 * headset data. The work runs on one background thread.
 */
public class MiuiBleAppReceiver extends BroadcastReceiver {
    private static final String TAG = "MiuiBleAppReceiver";
    private static Handler workHandler;
    /**
     * -1 means no sync has been recorded yet, so the first user switch always queues one.
     */
    private static int lastSyncUserId = -1;

    /**
     * Synchronized so that two broadcasts arriving together cannot start two threads.
     */
    private static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    /**
     * A sync request records its user here; later switches to that same user then skip
     * SyncRequestTask.
     */
    static synchronized void onSyncRequested(int userId) {
        lastSyncUserId = userId;
    }

    static synchronized int getLastSyncUserId() {
        return lastSyncUserId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        // The tasks get the application context, not the receiver's, because they run after
        // onReceive has returned.
        Context appContext = context.getApplicationContext();
        Handler handler = getWorkHandler();
        // Among adapter state changes only STATE_ON counts; the ERROR default means a missing
        // extra never matches.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON)) {
            handler.post(new ConfigServiceStatusTask(this, appContext));
            handler.post(new AdvertiseServiceStarter(this, appContext));
            // The property is read again on each broadcast, so a change applies at the next boot
            // or Bluetooth-on.
            handler.post(new FastConnectServiceStarter(this, SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false), appContext));
            handler.post(new BleOtaServiceStarter(this, appContext));
            handler.post(new BleOobServiceStarter(this, appContext));
            handler.post(new MmaServiceStarter(this, appContext));
            handler.post(new StartPeripheralServiceRunnable(this, appContext));
            handler.post(new CheckVersionInfoRunnable(this, false, appContext));
        } else if (Intent.ACTION_USER_SWITCHED.equals(action) || Intent.ACTION_USER_FOREGROUND.equals(action)) {
            // Without the user extra, the current foreground user is used.
            int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, ProvisionUtil2.getForegroundUserId());
            if (userId != getLastSyncUserId()) {
                handler.post(new SyncRequestTask(this, appContext, userId));
            }
            // Version info is refreshed on every switch, even when the sync is skipped.
            handler.post(new RefreshVersionInfoRunnable(this, appContext));
        }
    }
}
