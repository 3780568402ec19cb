/*
 * The final service field lets code in this package reach the service instance that the binder was
 * created for.
 */
package app.ble.broadcast;

import android.os.Binder;

import com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService;

/**
 * MiuiBleAdvertiseService's binder: binding keeps the service running; it offers no calls.
 */
public class ServiceBinder2 extends Binder {
    final MiuiBleAdvertiseService service;

    public ServiceBinder2(MiuiBleAdvertiseService service) {
        this.service = service;
    }
}
