/*
 * Broadcast receiver that restarts the scan of MiuiNearbyServiceV2 when either of two scan actions
 * arrives, holding the service only weakly.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class ScanActionReceiver extends BroadcastReceiver {
    /**
     * The weak reference lets the service be collected while this receiver is registered; after
     * that, onReceive does nothing.
     */
    private final WeakReference activityRef;

    public ScanActionReceiver(MiuiNearbyServiceV2 miuiNearbyServiceV2) {
        this.activityRef = new WeakReference(miuiNearbyServiceV2);
    }

    public void onReceive(Context context, Intent intent) {
        try {
            MiuiNearbyServiceV2 miuiNearbyServiceV2 = (MiuiNearbyServiceV2) this.activityRef.get();
            if (miuiNearbyServiceV2 == null) {
                return;
            }
            String action = intent.getAction();
            // Both actions lead to restartScan; a matching action that arrives while the scan
            // manager is null falls to the error log, which then prints null.
            if ("mibt_third_app_scan_v2".equals(action) && MiuiNearbyServiceV2.getScanManager(miuiNearbyServiceV2) != null) {
                MiuiNearbyServiceV2.getScanManager(miuiNearbyServiceV2).restartScan();
            } else if ("mibt_third_app_scan_restart_v2".equals(action) && MiuiNearbyServiceV2.getScanManager(miuiNearbyServiceV2) != null) {
                MiuiNearbyServiceV2.getScanManager(miuiNearbyServiceV2).restartScan();
            } else {
                Log.e("MiuiNearbyServiceV2", "do not start/stop scan for " + MiuiNearbyServiceV2.getScanManager(miuiNearbyServiceV2));
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyServiceV2", "error " + e);
        }
    }

}
