/*
 * Content observer that, on any change, has MiuiFastConnectService send its message 27 at once,
 * without calling super or logging.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;

class ServiceDataObserver extends ContentObserver {
    final MiuiFastConnectService mOwner;

    ServiceDataObserver(MiuiFastConnectService miuiFastConnectService, Handler handler) {
        super(handler);
        this.mOwner = miuiFastConnectService;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z) {
        MiuiFastConnectService.runSendMessageDelay(this.mOwner, 27, 0L);
    }

}
