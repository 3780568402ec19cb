/*
 * Forwards every received intent to the service's handler as message 113, so the service deals
 * with broadcasts on the handler thread instead of inside onReceive.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    final MiuiBleAdvertiseService service;

    ServiceBroadcastReceiver(MiuiBleAdvertiseService service2) {
        super();
        this.service = service2;
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        MiuiBleAdvertiseService.getHandler(this.service).sendMessage(MiuiBleAdvertiseService.getHandler(this.service).obtainMessage(113, intent));
    }
}
