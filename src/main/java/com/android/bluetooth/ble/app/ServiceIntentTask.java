/*
 * Runnable that passes a captured context and intent, with the owner's service reference, to
 * MiuiNearbyReceiver.dispatchIntent.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;

class ServiceIntentTask implements Runnable {
    final MiuiNearbyReceiver owner;
    final Context context;
    final Intent intent;

    ServiceIntentTask(MiuiNearbyReceiver owner, Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing if the context, the intent or the owner's service reference is null.
        if (this.context != null && this.intent != null && MiuiNearbyReceiver.getServiceRef(this.owner) != null) {
            MiuiNearbyReceiver.dispatchIntent(this.owner, this.context, this.intent, MiuiNearbyReceiver.getServiceRef(this.owner));
        }
    }
}
