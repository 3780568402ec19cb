/*
 * Closes the activity it holds when the screen-off broadcast arrives.
 */
package com.android.bluetooth.ble.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Registered by the easy tether prompt activities while they show: the screen going off closes the prompt. */
class ScreenOnOffReceiver extends BroadcastReceiver {
    final Activity activity;

    ScreenOnOffReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScreenOnOffReceiver", "onReceive " + intent.getAction());
        // Any other action is only logged.
        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
