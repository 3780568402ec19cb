/*
 * Reacts to the death of a watched remote binder by asking the service to clear the notification
 * callback registered for the address given at construction.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.util.Log;

class BinderDeathRecipient implements IBinder.DeathRecipient {
    final MiuiBleAppService service;
    /**
     * Address passed to clearNotificationCallback when the binder dies.
     */
    private String address;
    public BinderDeathRecipient(MiuiBleAppService service, String str) {
        this.service = service;
        this.address = str;
    }

    @Override
    public void binderDied() {
        Log.d(MiuiBleAppService.getTag(), "binderDied");
        this.service.clearNotificationCallback(this.address);
        Log.d(MiuiBleAppService.getTag(), "clearSysNotificationCallback mAddress = ");
    }
}
