/*
 * Translates screen and idle-mode broadcasts into messages on the ScanManager handler. Screen off
 * and screen on also update the manager's screen flag, while idle and light-idle changes only post
 * messages 5 and 6.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScanScreenReceiver extends BroadcastReceiver {
    final ScanManager manager;

    ScanScreenReceiver(ScanManager scanManager) {
        super();
        this.manager = scanManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                Log.e("MiuiScanManager", "intent is null");
            } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                Log.d("MiuiScanManager", "Screen Off");
                // The screen flag is set before message 3 is queued, so anything reading
                // isScreenOn after the message sees the new value; screen on mirrors this with
                // message 2.
                ScanManager.setScreenOn(this.manager, false);
                ScanManager.getHandler(this.manager).sendMessage(ScanManager.getHandler(this.manager).obtainMessage(3));
            } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                Log.d("MiuiScanManager", "Screen On");
                ScanManager.setScreenOn(this.manager, true);
                ScanManager.getHandler(this.manager).sendMessage(ScanManager.getHandler(this.manager).obtainMessage(2));
            } else if (intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
                ScanManager.getHandler(this.manager).sendMessage(ScanManager.getHandler(this.manager).obtainMessage(5));
            } else if (intent.getAction().equals("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED")) {
                ScanManager.getHandler(this.manager).sendMessage(ScanManager.getHandler(this.manager).obtainMessage(6));
            }
        } catch (Exception e) {
            // Also catches the NullPointerException from a null action, since equals is called on
            // getAction().
            Log.e("MiuiScanManager", "intent is null error : " + e);
        }
    }
}
