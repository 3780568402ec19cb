/*
 * Re-reads the fast-connect scan setting whenever the observed content changes. Once that setting
 * reads false while the shared running flag is set, the observer clears the flag. It then replaces
 * any pending code-1 message on the activity's handler with an immediate one, so the restart runs
 * without waiting out the 3000 ms delay.
 */
package com.android.bluetooth.ble.app.plugin;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class FastConnectObserver extends ContentObserver {
    final MiuiUpdatePluginsAlertActivity activity;

    FastConnectObserver(MiuiUpdatePluginsAlertActivity miuiUpdatePluginsAlertActivity, Handler handler) {
        super(handler);
        this.activity = miuiUpdatePluginsAlertActivity;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean isFastConnectScanEnabled = MiuiUpdatePluginsAlertActivity.callReadFastConnectScanSetting(this.activity);
        String tag = MiuiUpdatePluginsAlertActivity.getTag();
        Log.d(tag, "onChange, isFastConnectServiceRunning=" + isFastConnectScanEnabled);
        // Changes that leave the scan enabled, or that arrive when no wait is in progress, are
        // only logged.
        if (!isFastConnectScanEnabled && MiuiUpdatePluginsAlertActivity.isRunning()) {
            MiuiUpdatePluginsAlertActivity.setRunning(false);
            Log.d(MiuiUpdatePluginsAlertActivity.getTag(), "FCService stopped, it is time to restart bluetooth!!!");
            Handler handler = this.activity.handler;
            if (handler != null) {
                // Removing the delayed code-1 message first keeps the restart pass from running a
                // second time once the 3000 ms delay ends.
                handler.removeMessages(1);
                Handler currentHandler = this.activity.handler;
                currentHandler.sendMessage(Message.obtain(currentHandler, 1));
            }
        }
    }
}
