/*
 * On any change to the observed content, posts a message whose what is the service's msgLock value
 * to the service's handler, so the work runs on that handler's thread.
 */
package com.android.bluetooth.ble;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver2 extends ContentObserver {
    final BluetoothUnlockService service;

    SettingsObserver2(BluetoothUnlockService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    public void onChange(boolean selfChange) {
        BluetoothUnlockService.getHandler(this.service).sendMessage(BluetoothUnlockService.getHandler(this.service).obtainMessage(this.service.msgLock));
    }
}
