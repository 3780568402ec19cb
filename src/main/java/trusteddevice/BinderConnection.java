/*
 * Relays binding events to the owning ServiceConnector, tagging each log with the connector's
 * service key. A connection hands the received binder to the connector, and a disconnection is
 * reported to it as a binder death.
 */
package trusteddevice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import logging.Logger;

class BinderConnection implements ServiceConnection {

    public final ServiceConnector manager;

    public BinderConnection(ServiceConnector serviceConnector) {
        this.manager = serviceConnector;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.info(ServiceConnector.getServiceKey(this.manager), "onServiceConnected()");
        this.manager.setBinder(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.info(ServiceConnector.getServiceKey(this.manager), "onServiceDisconnected()");
        ServiceConnector.notifyBinderDied(this.manager);
    }
}
