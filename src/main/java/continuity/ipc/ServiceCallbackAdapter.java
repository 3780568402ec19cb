/*
 * Relays connector events to every listener registered on the owning manager, passing that manager
 * rather than the remote interface. The loops run over the copy-on-write list, so a listener may
 * add or remove itself during a callback without disturbing iteration.
 */
package continuity.ipc;

import android.os.IInterface;

import b1.ServiceConnectionCallback;
import d1.Logger;

import java.util.Iterator;

class ServiceCallbackAdapter implements ServiceConnectionCallback {
    public final ContinuityManager manager;

    public ServiceCallbackAdapter(ContinuityManager continuityManager) {
        this.manager = continuityManager;
    }

    @Override
    public void onServiceConnected(IInterface iInterface) {
        // The connector's interface is cast to ServiceManager, which throws if it is any other
        // type.
        notifyConnected((ServiceManager) iInterface);
    }

    @Override
    public void onServiceDisconnected(IInterface iInterface) {
        notifyDisconnected((ServiceManager) iInterface);
    }

    public void notifyDisconnected(ServiceManager serviceManager) {
        Iterator it = ContinuityManager.getListeners(this.manager).iterator();
        while (it.hasNext()) {
            ((ContinuityListener) it.next()).onDisconnected(this.manager);
        }
    }

    public void notifyConnected(ServiceManager serviceManager) {
        Iterator it = ContinuityManager.getListeners(this.manager).iterator();
        while (it.hasNext()) {
            ((ContinuityListener) it.next()).onConnected(this.manager);
        }
    }

    @Override
    public void onBinderDied() {
        // Binder death is logged first, then each listener's onBinderDied runs in registration
        // order.
        Logger.log("ContinuityServiceManager", "onBinderDied.");
        Iterator it = ContinuityManager.getListeners(this.manager).iterator();
        while (it.hasNext()) {
            ((ContinuityListener) it.next()).onBinderDied();
        }
    }
}
