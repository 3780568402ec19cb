/*
 * Binder that carries a reference to the helper service, so whoever receives it can reach that
 * service instance.
 */
package app.ble.broadcast;

import android.os.Binder;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;

public class ServiceBinder extends Binder {

    final BluetoothPluginHelperService service;

    public ServiceBinder(BluetoothPluginHelperService service) {
        super();
        this.service = service;
    }
}
