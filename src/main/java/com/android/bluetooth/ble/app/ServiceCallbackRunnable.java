/*
 * Runnable that calls MiuiBleAppService.syncNotifiers when run, if the service still exists. A
 * weak reference keeps a posted runnable from holding the service alive, and it does nothing once
 * the service is collected.
 */
package com.android.bluetooth.ble.app;

import java.lang.ref.WeakReference;

class ServiceCallbackRunnable implements Runnable {
    private WeakReference serviceRef;

    public ServiceCallbackRunnable(MiuiBleAppService miuiBleAppService) {
        this.serviceRef = new WeakReference(miuiBleAppService);
    }

    @Override
    public void run() {
        MiuiBleAppService miuiBleAppService = (MiuiBleAppService) this.serviceRef.get();
        if (miuiBleAppService != null) {
            MiuiBleAppService.syncNotifiers(miuiBleAppService);
        }
    }
}
