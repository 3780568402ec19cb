/*
 * Watches a content URI for MiuiFastConnectService and, on any change, logs it and asks the owning
 * service to send its message 31 with no delay.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class CloudDataObserver2 extends ContentObserver {
    final MiuiFastConnectService mOwner;

    CloudDataObserver2(MiuiFastConnectService miuiFastConnectService, Handler handler) {
        super(handler);
        this.mOwner = miuiFastConnectService;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z) {
        super.onChange(z);
        Log.d("MiuiFastConnectService", "cloud data changed");
        MiuiFastConnectService.runSendMessageDelay(this.mOwner, 31, 0L);
    }

}
