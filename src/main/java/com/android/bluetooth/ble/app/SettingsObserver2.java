/*
 * Content observer that reschedules the app service's shared runnable on its handler each time a
 * change arrives, instead of running it at once.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * MiuiBleAppService's observer of the device settings and the unlock address: a change syncs the
 * connected devices once the changes settle.
 */
class SettingsObserver2 extends ContentObserver {
    private final MiuiBleAppService service;

    SettingsObserver2(MiuiBleAppService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        Handler handler = MiuiBleAppService.getHandler(service);
        Runnable sync = MiuiBleAppService.getCleanupRunnable(service);
        // Removing the pending run before posting again collapses a burst of changes into one run,
        // 500 ms after the last change.
        handler.removeCallbacks(sync);
        handler.postDelayed(sync, 500);
    }
}
