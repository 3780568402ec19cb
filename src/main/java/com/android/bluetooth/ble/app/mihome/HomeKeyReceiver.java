/*
 * Reacts to the system close-dialogs broadcast only when its reason extra equals "homekey". In
 * that case it records the device address with the current time in a global delay setting, raises
 * the controller's stored times counter, and finishes the activity.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

class HomeKeyReceiver extends BroadcastReceiver {

    final MiuiMiHomeActivity activity;

    HomeKeyReceiver(MiuiMiHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if (!TextUtils.isEmpty(reason) && "homekey".equals(reason)) {
                String prev = String.valueOf(new Date().getTime());
                // Same "address,millis" layout as the find-device setting, but stored under a
                // different global key.
                String miui_close_device = MiuiMiHomeActivity.getDeviceAddress(this.activity) + "," + prev;
                Settings.Global.putString(this.activity.getContentResolver(), "miui_nearby_delay_device", miui_close_device);
                Log.d("MiuiMiHomeActivity", "home key");
                int times = MiuiMiHomeActivity.getController(this.activity).queryTimes();
                // Increments only while the value is below 3. A stored 2 becomes 3, while a 3 or
                // any higher value, such as the 4 written by the cancel button, is written back
                // unchanged.
                if (times < 3) {
                    times += 1;
                }
                MiuiMiHomeActivity.getController(this.activity).updateTimes(times);
                this.activity.finish();
            }
        }
    }
}
