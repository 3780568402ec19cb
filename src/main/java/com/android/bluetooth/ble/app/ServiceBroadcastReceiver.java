/*
 * Forwards each received broadcast to the nearby service. If the service has no update handler
 * yet, the intent goes to startUpdateService. Otherwise it is wrapped in a message with what 101
 * and sent to that handler. Any exception raised while forwarding is logged instead of leaving
 * onReceive.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Held weakly, so this receiver alone does not keep the service reachable.
     */
    private final WeakReference activityRef;

    public ServiceBroadcastReceiver(final MiuiNearbyServiceV2 referent) {
        this.activityRef = new WeakReference(referent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Handler mUpdateHandler;
        try {
            final MiuiNearbyServiceV2 miuiNearbyServiceV2 = (MiuiNearbyServiceV2) this.activityRef.get();
            if (MiuiNearbyServiceV2.getUpdateHandler(miuiNearbyServiceV2) == null) {
                miuiNearbyServiceV2.startUpdateService(intent);
                return;
            }
            if (miuiNearbyServiceV2 == null) {
                return;
            }
            mUpdateHandler = MiuiNearbyServiceV2.getUpdateHandler(miuiNearbyServiceV2);
            // The intent travels as the message object, with both integer arguments set to 0.
            mUpdateHandler.sendMessage(MiuiNearbyServiceV2.getUpdateHandler(miuiNearbyServiceV2).obtainMessage(101, 0, 0, intent));
        } catch (final Exception e) {
            Log.e("MiuiNearbyServiceV2", "error " + e);
        }
    }
}
