/*
 * Acts as the process-wide gateway to a remote service manager. It looks up named binders through
 * a connector and records which names are in use. Only releaseService unbinds, and only once no
 * such name remains. Listeners registered here hear of connection changes through the callback
 * adapter installed at construction.
 */
package continuity.ipc;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import b1.ServiceConnector;
import com.xiaomi.continuity.ContinuityServiceManagerConnector;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ContinuityManager {
    private static volatile ContinuityManager instance;
    private final Context context;
    private final ServiceConnector connector;
    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    private final ArrayList enabledServices = new ArrayList();

    private ContinuityManager(Context context) {
        // The application context is kept so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.connector = new ContinuityServiceManagerConnector(this.context);
        this.connector.setCallback(new ServiceCallbackAdapter(this));
    }

    /**
     * Static accessor that lets the callback adapter iterate the listener list.
     */
    public static CopyOnWriteArrayList getListeners(ContinuityManager continuityManager) {
        return continuityManager.listeners;
    }

    /**
     * The method modifier and the inner block both lock the class, so only one instance is ever
     * created.
     */
    public static synchronized ContinuityManager getInstance(Context context) {
        ContinuityManager continuityManager;
        synchronized (ContinuityManager.class) {
            if (instance == null) {
                instance = new ContinuityManager(context);
            }
            continuityManager = instance;
        }
        return continuityManager;
    }

    private static IBinder queryBinder(String serviceName, ServiceManager serviceManager) throws RemoteException {
        return serviceManager.getService(serviceName);
    }

    public void addListener(ContinuityListener continuityListener) {
        // A null listener is rejected with a NullPointerException.
        Objects.requireNonNull(continuityListener);
        this.listeners.add(continuityListener);
    }

    // Tries up to three times, waiting at most one second per attempt.
    public IBinder bindService(String serviceName) {
        IBinder binder = null;
        for (int i = 0; i < 3; i++) {
            try {
                Future future = this.connector.callService(serviceManager -> {
                    return queryBinder(serviceName, (ServiceManager) serviceManager);
                });
                // A timeout or any other failure is printed and swallowed, leaving binder null so
                // the next attempt runs; after three failures null is returned.
                binder = (IBinder) future.get(1L, TimeUnit.SECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (binder != null) {
                // Each name is recorded at most once, so a single release removes it however often
                // it was bound.
                synchronized (this.enabledServices) {
                    if (!this.enabledServices.contains(serviceName)) {
                        this.enabledServices.add(serviceName);
                    }
                }
                return binder;
            }
        }
        return binder;
    }

    public void removeListener(ContinuityListener continuityListener) {
        this.listeners.remove(continuityListener);
    }

    public void releaseService(String serviceName) {
        synchronized (this.enabledServices) {
            if (this.enabledServices.contains(serviceName)) {
                this.enabledServices.remove(serviceName);
            }
            // Example: when only universal_feature_manager_service is left, the list is cleared
            // and the connector unbound, so that service alone never keeps the connection open.
            if (this.enabledServices.isEmpty() || (this.enabledServices.size() == 1 && this.enabledServices.contains("universal_feature_manager_service"))) {
                this.enabledServices.clear();
                this.connector.unbind();
            }
        }
    }
}
