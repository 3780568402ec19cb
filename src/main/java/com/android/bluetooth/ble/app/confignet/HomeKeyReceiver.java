/*
 * Treats a home-key press during the prompt as an ignored prompt. On ACTION_CLOSE_SYSTEM_DIALOGS
 * with reason homekey, it stores "address,millis" in the global delay setting, raises the
 * controller's stored count by one up to 3, and finishes the activity. Any other reason is
 * ignored.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

class HomeKeyReceiver extends BroadcastReceiver {
    final MiuiConfigNetActivity activity;

    HomeKeyReceiver(MiuiConfigNetActivity activity) {
        super();
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if (!TextUtils.isEmpty(reason) && "homekey".equals(reason)) {
                String nowTime = String.valueOf(new Date().getTime());
                Settings.Global.putString(this.activity.getContentResolver(), "miui_config_nearby_delay_device", MiuiConfigNetActivity.getDeviceAddr(this.activity) + "," + nowTime);
                Log.d("MiuiConfigNetActivity", "home key".concat(nowTime));
                // getTimes runs first because it inserts the row that updateTimes writes; a stored
                // 3 stays 3.
                int currentTimes = MiuiConfigNetActivity.getPopupController(this.activity).getTimes();
                if (currentTimes < 3) {
                    currentTimes++;
                }
                int currentTimes2 = currentTimes;
                MiuiConfigNetActivity.getPopupController(this.activity).updateTimes(currentTimes2);
                this.activity.finish();
            }
        }
    }
}
