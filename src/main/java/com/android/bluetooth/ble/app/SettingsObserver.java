/*
 * Content observer that posts message 100 to the nearby service's static handler on every change
 * notification, whatever the boolean argument.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver
{
    final MiuiNearbyService service;

    SettingsObserver(MiuiNearbyService service, Handler handler)
    {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean enabled)
    {
        // obtainMessage binds the message to that same handler, so sendMessage queues it there.
        MiuiNearbyService.getHandler().sendMessage(MiuiNearbyService.getHandler().obtainMessage(100));
    }
}
