/*
 * Forwards each received broadcast to the owning manager's Handler as message 104, carrying the
 * Intent as the message object, so the Intent is handled on that Handler's thread.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class MessageBroadcastReceiver extends BroadcastReceiver {
    final EasyTetherCoreManager host;

    public MessageBroadcastReceiver(EasyTetherCoreManager host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler handler = this.host.mHandler;
        // A broadcast that arrives while the handler is null is dropped.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(104, 0, 0, intent));
        }
    }
}
