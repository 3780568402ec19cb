/*
 * Starts a high-frequency scan on BleConnectionManager when the miui.intent.action.SETUNLOCK
 * broadcast arrives; every broadcast it receives is logged first, and other actions do nothing
 * more.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class UnlockIntentReceiver extends BroadcastReceiver {
    final BleConnectionManager manager;

    UnlockIntentReceiver(BleConnectionManager manager) {
        this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("BLEConnectionManager", "balance start");
        if (intent.getAction().equals("miui.intent.action.SETUNLOCK")) {
            this.manager.startHighFreqScan();
        }
    }
}
