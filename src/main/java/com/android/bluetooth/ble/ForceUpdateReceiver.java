/*
 * Broadcast receiver that closes a MiuiBluetoothForceUpdateActivity when the matching destroy
 * action arrives. It reaches the activity through a weak reference and swallows any error.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ForceUpdateReceiver extends BroadcastReceiver {
    final MiuiBluetoothForceUpdateActivity activity;
    private WeakReference activityRef;

    /**
     * onReceive finishes the activity held by the weak reference built from the second argument.
     */
    public ForceUpdateReceiver(MiuiBluetoothForceUpdateActivity miuiBluetoothForceUpdateActivity, MiuiBluetoothForceUpdateActivity miuiBluetoothForceUpdateActivity2) {
        this.activity = miuiBluetoothForceUpdateActivity;
        this.activityRef = new WeakReference(miuiBluetoothForceUpdateActivity2);
    }

    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d("MiuiBluetoothForceUpdateActivity", "receviver " + action);
            if (!"com.android.bluetooth.ble.MiuiBluetoothForceUpdateActivity_destroy".equals(action)) {
                return;
            }
            // If the reference has been cleared, get() yields null and the broadcast is ignored.
            if (this.activityRef != null) {
                MiuiBluetoothForceUpdateActivity miuiBluetoothForceUpdateActivity = (MiuiBluetoothForceUpdateActivity) this.activityRef.get();
                if (miuiBluetoothForceUpdateActivity != null) {
                    // Zero enter and exit animations make the activity close without a transition.
                    miuiBluetoothForceUpdateActivity.overridePendingTransition(0, 0);
                    miuiBluetoothForceUpdateActivity.finish();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so a failure here never propagates out of onReceive.
            Log.d("MiuiBluetoothForceUpdateActivity", "receviver error: " + e);
        }
    }
}
