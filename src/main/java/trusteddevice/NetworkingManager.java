/*
 * Process-wide client for a remote trusted-device networking service, bound through a
 * ServiceConnector when the single instance is built. Each public call wraps a private helper in a
 * lambda that receives the remote INetworkingManager and passes it to the connector's execute or
 * callService. The helpers turn RemoteException into null or an error code. Listener registrations
 * are kept in a map from the caller's listener to the ListenerForwarder given to the service, so
 * that same forwarder can be removed later. When the binder dies the map is cleared and each death
 * callback is posted to the main thread.
 */
package trusteddevice;

import continuity.ipc.TextBuilder;
import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.PropertyType;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class NetworkingManager {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static NetworkingManager instance;
    /**
     * Callbacks posted to the main thread on binder death; addDeathCallback skips duplicates.
     */
    private final List<Runnable> deathCallbacks = new CopyOnWriteArrayList();
    /**
     * The caller's package name, sent with property queries and service-info updates.
     */
    private String packageName;
    private final ServiceConnector service;
    /**
     * Guarded by synchronizing on the map itself. Each key maps to the forwarder registered with
     * the remote service for that listener.
     */
    private Map<TrustedDeviceListener, ListenerForwarder> listenerMap = new HashMap();

    private NetworkingManager(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.xiaomi.mi_connect_service");
        intent.setClassName("com.xiaomi.mi_connect_service", "com.xiaomi.continuity.networking.service.NetworkingService");
        // Taken from the context passed in, which getInstance supplies as the application context.
        this.packageName = context.getPackageName();
        // Supplies a factory that wraps the binder with NetworkingManagerStub.asInterface, and a
        // death recipient that calls onBinderDied.
        this.service = new ServiceConnector(context, intent, "TrustedDeviceManager", new BinderInterfaceFactory() {
            @Override
            public final Object asInterface(IBinder iBinder) {
                return NetworkingManagerStub.asInterface(iBinder);
            }
        }, new IBinder.DeathRecipient() {
            @Override
            public final void binderDied() {
                NetworkingManager.this.onBinderDied();
            }
        });
        this.service.bindAsync();
    }

    private static List queryServiceList(String deviceId, INetworkingManager iNetworkingManager) {
        try {
            return iNetworkingManager.getServices(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getProperty(String deviceId, int propertyIndex, INetworkingManager iNetworkingManager) {
        try {
            // Null counts as empty for the fallback below, which applies only to the build-region
            // index. Other properties are passed through unchanged, even when empty.
            String value = iNetworkingManager.queryNetwork(deviceId, propertyIndex, this.packageName);
            // An empty build region falls back to "cn"
            return TextUtils.isEmpty(value) && propertyIndex == PropertyType.PropBuildRegion.getIndex() ? "cn" : value;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static TrustedDeviceInfo queryTrustedDevice(String deviceId, INetworkingManager iNetworkingManager) {
        try {
            return iNetworkingManager.getTrustedDevice(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always returns null, so removeServiceListener gets no result back.
     */
    private Object unregisterListener(TrustedDeviceListener trustedDeviceListener, INetworkingManager iNetworkingManager) {
        ListenerForwarder listenerForwarder;
        try {
            // Only the lookup and removal are done under the map lock; the remote removal happens
            // after the lock is released. An unknown listener is logged and ignored without any
            // remote call.
            synchronized (this.listenerMap) {
                if (this.listenerMap.containsKey(trustedDeviceListener)) {
                    ListenerForwarder remove = this.listenerMap.get(trustedDeviceListener);
                    this.listenerMap.remove(trustedDeviceListener);
                    listenerForwarder = remove;
                } else {
                    Logger.error("TrustedDeviceManager", "listener is not registered");
                    return null;
                }
            }
            iNetworkingManager.removeServiceListener(listenerForwarder);
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clearing the map lets the same listeners be registered again later, since registerListener
     * rejects a listener already in the map.
     */
    private synchronized void onBinderDied() {
        Logger.debug("TrustedDeviceManager", TextBuilder.startBuilder("binderDied need notify app.size=").append(this.deathCallbacks.size()).toString());
        synchronized (this.listenerMap) {
            this.listenerMap.clear();
        }
        // Callbacks are posted to the main looper rather than run here, so they run asynchronously
        // after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable runnable : this.deathCallbacks) {
            handler.post(runnable);
        }
    }

    /**
     * The static synchronized method and the inner class block use the same monitor, so creation
     * happens once. Calls after the first ignore their context argument.
     */
    public static synchronized NetworkingManager getInstance(Context context) {
        NetworkingManager networkingManager;
        synchronized (NetworkingManager.class) {
            Objects.requireNonNull(context);
            if (instance == null) {
                // Keeping the application context stops the long-lived singleton from referencing
                // a shorter-lived context such as an activity.
                instance = new NetworkingManager(context.getApplicationContext());
            }
            networkingManager = instance;
        }
        return networkingManager;
    }

    private Integer requestBusinessService(BusinessServiceInfo businessServiceInfo, INetworkingManager iNetworkingManager) {
        try {
            return iNetworkingManager.setServiceInfo(businessServiceInfo, this.packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call gives 1302000, the same code registerListener returns.
            return 1302000;
        }
    }

    /**
     * Fallback supplier for sendBusinessInfo; it logs and returns 1303000.
     */
    private static Integer businessExecutorFailed() {
        Logger.error("TrustedDeviceManager", "executor exception");
        return 1303000;
    }

    private Integer registerListener(DiscoveryFilter discoveryFilter, TrustedDeviceListener trustedDeviceListener, INetworkingManager iNetworkingManager) {
        try {
            // A null filter reaches the service as a null JSON string.
            String json = discoveryFilter != null ? discoveryFilter.toJson() : null;
            ListenerForwarder listenerForwarder;
            synchronized (this.listenerMap) {
                // A listener can be registered only once; a repeat returns 1301000 without a
                // remote call.
                if (this.listenerMap.containsKey(trustedDeviceListener)) {
                    Logger.error("TrustedDeviceManager", "listener has been registered");
                    return 1301000;
                }
                ListenerForwarder listenerForwarder2 = new ListenerForwarder(trustedDeviceListener);
                this.listenerMap.put(trustedDeviceListener, listenerForwarder2);
                listenerForwarder = listenerForwarder2;
            }
            return iNetworkingManager.addServiceListener(json, listenerForwarder);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    /**
     * Fallback supplier for addServiceListener, the same as businessExecutorFailed.
     */
    private static Integer registerExecutorFailed() {
        Logger.error("TrustedDeviceManager", "executor exception");
        return 1303000;
    }

    private static TrustedDeviceInfo queryLocalDevice(INetworkingManager iNetworkingManager) {
        try {
            return iNetworkingManager.getLocalDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static BusinessServiceInfo queryBusinessInfo(String deviceId, ServiceName serviceName, INetworkingManager iNetworkingManager) {
        try {
            return iNetworkingManager.getServiceInfo(deviceId, serviceName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adding the same Runnable twice keeps one entry, so it is posted only once per binder death.
     */
    public synchronized void addDeathCallback(Runnable runnable) {
        Objects.requireNonNull(runnable);
        if (!this.deathCallbacks.contains(runnable)) {
            this.deathCallbacks.add(runnable);
        }
        Logger.debug("TrustedDeviceManager", TextBuilder.startBuilder("registerDeathCallback.size=").append(this.deathCallbacks.size()).toString());
    }

    /**
     * Goes through execute and discards its result, so the caller gets no status for the removal.
     */
    public void removeServiceListener(TrustedDeviceListener trustedDeviceListener) {
        Logger.info("TrustedDeviceManager", "removeServiceListener");
        this.service.execute((INetworkingManager iNetworkingManager) -> {
            return unregisterListener(trustedDeviceListener, iNetworkingManager);
        });
    }

    public synchronized void removeDeathCallback(Runnable runnable) {
        Objects.requireNonNull(runnable);
        this.deathCallbacks.remove(runnable);
        Logger.debug("TrustedDeviceManager", "unregisterDeathCallback.size=" + this.deathCallbacks.size());
    }

    /**
     * Unlike the query methods, this uses callService with a fallback supplier that logs an
     * executor exception and returns 1303000. The result is unboxed to int, so a null result would
     * throw.
     */
    public int sendBusinessInfo(BusinessServiceInfo businessServiceInfo) {
        return ((Integer)this.service.callService((INetworkingManager iNetworkingManager) -> {
            return requestBusinessService(businessServiceInfo, iNetworkingManager);
        }, () -> {
            return businessExecutorFailed();
        })).intValue();
    }

    public int addServiceListener(DiscoveryFilter discoveryFilter, TrustedDeviceListener trustedDeviceListener) {
        Logger.info("TrustedDeviceManager", "addServiceListener");
        return ((Integer)this.service.callService((INetworkingManager iNetworkingManager) -> {
            return registerListener(discoveryFilter, trustedDeviceListener, iNetworkingManager);
        }, () -> {
            return registerExecutorFailed();
        })).intValue();
    }

    /**
     * Null when the remote call throws RemoteException.
     */
    public TrustedDeviceInfo getLocalDevice() {
        return (TrustedDeviceInfo)this.service.execute((INetworkingManager iNetworkingManager) -> {
            return queryLocalDevice(iNetworkingManager);
        });
    }

    public BusinessServiceInfo getBusinessService(String deviceId, ServiceName serviceName) {
        return (BusinessServiceInfo)this.service.execute((INetworkingManager iNetworkingManager) -> {
            return queryBusinessInfo(deviceId, serviceName, iNetworkingManager);
        });
    }

    /**
     * Returns the service's list as it comes, or null on RemoteException.
     */
    public List getServiceList(String deviceId) {
        return (List)this.service.execute((INetworkingManager iNetworkingManager) -> {
            return queryServiceList(deviceId, iNetworkingManager);
        });
    }

    /**
     * propertyIndex is matched against PropertyType indices; see getProperty for the build-region
     * default.
     */
    public String getPropertyValue(String deviceId, int propertyIndex) {
        return (String)this.service.execute((INetworkingManager iNetworkingManager) -> {
            return getProperty(deviceId, propertyIndex, iNetworkingManager);
        });
    }

    public TrustedDeviceInfo getTrustedDevice(String deviceId) {
        return (TrustedDeviceInfo)this.service.execute((INetworkingManager iNetworkingManager) -> {
            return queryTrustedDevice(deviceId, iNetworkingManager);
        });
    }
}
