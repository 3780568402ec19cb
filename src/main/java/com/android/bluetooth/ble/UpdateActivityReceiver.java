/*
 * Finishes a weakly held update activity when the destroy broadcast for it arrives, and logs any
 * other action it receives.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UpdateActivityReceiver extends BroadcastReceiver {
    final MiuiBluetoothUpdateActivity activity;
    /**
     * A weak reference does not keep the activity alive by itself. Once it has been cleared, get
     * returns null and the broadcast does nothing.
     */
    public WeakReference activityRef;

    /**
     * The first argument is held strongly in activity, and the second only through activityRef.
     * onReceive acts only on the second one.
     */
    public UpdateActivityReceiver(MiuiBluetoothUpdateActivity miuiBluetoothUpdateActivity, MiuiBluetoothUpdateActivity miuiBluetoothUpdateActivity2) {
        this.activity = miuiBluetoothUpdateActivity;
        this.activityRef = new WeakReference(miuiBluetoothUpdateActivity2);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d("MiuiBluetoothUpdateActivity", "receviver " + action);
            if ("com.android.bluetooth.ble.MiuiBluetoothUpdateActivity_destroy".equals(action)) {
                WeakReference weakReference = this.activityRef;
                if (weakReference != null) {
                    MiuiBluetoothUpdateActivity miuiBluetoothUpdateActivity = (MiuiBluetoothUpdateActivity) weakReference.get();
                    if (miuiBluetoothUpdateActivity != null) {
                        // Zero enter and exit animations let the activity finish without a
                        // transition.
                        miuiBluetoothUpdateActivity.overridePendingTransition(0, 0);
                        miuiBluetoothUpdateActivity.finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while finishing is logged and then dropped.
            Log.d("MiuiBluetoothUpdateActivity", "receviver error: " + e);
        }
    }
}
