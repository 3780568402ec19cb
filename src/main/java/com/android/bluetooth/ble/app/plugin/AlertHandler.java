/*
 * Runs the Bluetooth restart step for the plugin-update alert and acts only on message code 1. It
 * holds the activity through a weak reference, so a queued message does not keep it alive, and it
 * returns quietly once the activity is gone. On the first message while the fast-connect scan
 * setting reads true, it sets the shared running flag and posts the same code again 3000 ms later.
 * Otherwise it kills the Bluetooth process, turns Bluetooth back on and finishes the activity.
 */
package com.android.bluetooth.ble.app.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AlertHandler extends Handler {
    public WeakReference activityRef;

    public AlertHandler(MiuiUpdatePluginsAlertActivity miuiUpdatePluginsAlertActivity) {
        this.activityRef = new WeakReference(miuiUpdatePluginsAlertActivity);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        String tag = MiuiUpdatePluginsAlertActivity.getTag();
        Log.d(tag, "handleMessage: " + message.what);
        try {
            if (message.what != 1) {
                return;
            }
            WeakReference weakReference = this.activityRef;
            if (weakReference != null) {
                MiuiUpdatePluginsAlertActivity miuiUpdatePluginsAlertActivity = (MiuiUpdatePluginsAlertActivity) weakReference.get();
                if (miuiUpdatePluginsAlertActivity != null) {
                    // The running flag makes the wait happen once per pass. The delayed re-post
                    // finds the flag set and takes the restart branch. If FastConnectObserver
                    // clears the flag and sends its own message, that message finds the flag clear
                    // and re-reads the setting.
                    if (!MiuiUpdatePluginsAlertActivity.isRunning() && MiuiUpdatePluginsAlertActivity.callReadFastConnectScanSetting(miuiUpdatePluginsAlertActivity)) {
                        Log.d(MiuiUpdatePluginsAlertActivity.getTag(), "handleMessage: isFastConnectServiceRunning, wait 3s or wait for it to onDestroy");
                        MiuiUpdatePluginsAlertActivity.setRunning(true);
                        // obtainMessage copies only the code. The original message is recycled
                        // after handling, so it cannot be re-sent itself.
                        sendMessageDelayed(obtainMessage(message.what), 3000L);
                    } else {
                        MiuiUpdatePluginsAlertActivity.callKillXiaomiBluetoothProcess(miuiUpdatePluginsAlertActivity);
                        MiuiUpdatePluginsAlertActivity.callSetBluetoothEnabled(miuiUpdatePluginsAlertActivity, true);
                        miuiUpdatePluginsAlertActivity.finish();
                    }
                }
            }
        } catch (Exception e) {
            // Every exception from the restart calls is logged and swallowed, so a failed pass
            // leaves the activity open and does not crash the looper.
            Log.d(MiuiUpdatePluginsAlertActivity.getTag(), "handleMessage error: " + e);
        }
    }
}
