/*
 * Process-wide client for the continuity connection system service. It caches a binder, rebinds
 * through getService when the binder is missing or dead, and forwards channel work to it: confirm,
 * connect, send, destroy, server registration and port updates. Before some calls it picks an IPC
 * method by checking flags in the service's feature string, which is fetched once and cached in
 * mApiFeature. Failures are logged and mapped to integer codes rather than thrown; a duplicate
 * server registration is the exception. Listener wrappers are registered with this manager before
 * the remote call and unregistered when that call fails.
 */
package com.xiaomi.continuity.channel;

import continuity.ipc.ConnectionManager;
import continuity.ipc.ConnectionManagerStub;
import continuity.ipc.ContinuityListener;
import continuity.ipc.ContinuityManager;
import continuity.ipc.FeatureJson;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.LinkAddress;

import logging.Logger;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

class ContinuityConnectionManager {
    private static final String TAG = "ContinuityConnection.Manager";

    /**
     * Created lazily in getInstance under the class lock, then reused for the life of the process.
     */
    private static ContinuityConnectionManager sInstance;

    /**
     * Cached binder proxy, which may be null. getService replaces it when it is null or dead, and
     * unbindService clears it.
     */
    ConnectionManager mService;
    /**
     * Cached feature string. It stays null, and the fetch is retried on the next use, while the
     * service is unreachable or getConnectionInfo throws.
     */
    String mApiFeature = null;

    private final Context mContext;
    private final String mPackageName;

    /**
     * Maps each ServiceName to its server ChannelInnerListenerWrapper. Access is guarded by
     * locking on the map itself, and registerChannelListener allows only one wrapper per name.
     */
    final HashMap mServerChannelListener = new HashMap();

    private ContinuityConnectionManager(ConnectionManager service, Context context) {
        this.mService = service;
        mContext = context;
        mPackageName = mContext.getPackageName();
        // Fetching features here usually leaves them cached before the first channel call. If the
        // binder is null this returns null, and the fetch is retried lazily.
        getApiFeature();
        addServiceListener(new ConnectionManagerDeathListener(this));
    }

    private boolean checkApiFeatureSupportSdkNegotiation() {
        // Takes priority in confirmChannel, so a service that advertises negotiation receives the
        // whole options object.
        return FeatureJson.hasFeature(getApiFeature(), "channel.SDK_SUPPORT_NEGOTIATION");
    }

    private boolean checkApiFeatureUserData() {
        return FeatureJson.hasFeature(getApiFeature(), "channel.CONFIRM_WITH_USER_DATA");
    }

    /**
     * The synchronized check makes concurrent first calls build a single instance. Later calls
     * ignore their context, and only the application context of the first caller is stored.
     */
    public static synchronized ContinuityConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            ConnectionManager service = getSystemService(context);
            sInstance = new ContinuityConnectionManager(service, context.getApplicationContext());
        }
        return sInstance;
    }

    private RuntimeException getRuntimeException(RemoteException remoteException) {
        return remoteException.rethrowFromSystemServer();
    }

    /**
     * Synchronized so that concurrent callers do not rebind at the same time. The rebind can still
     * fail, so callers must handle a null result.
     */
    private synchronized ConnectionManager getService() {
        ConnectionManager service = mService;
        // Rebind when the cached binder is missing or dead.
        if (service == null || !service.asBinder().isBinderAlive() || !mService.asBinder().pingBinder()) {
            mService = getSystemService(mContext);
        }
        if (mService == null) {
            Logger.error(TAG, "get Service binder fail");
        }
        return mService;
    }

    /**
     * Binds by the service name "continuity_connection" and wraps the binder as a
     * ConnectionManager. It returns null when the bind yields no binder.
     */
    private static ConnectionManager getSystemService(Context context) {
        IBinder service = ContinuityManager.getInstance(context).bindService("continuity_connection");
        if (service != null) {
            return ConnectionManagerStub.asInterface(service);
        }
        Logger.error(TAG, "getSystemService fail");
        return null;
    }

    public void addServiceListener(ContinuityListener listener) {
        ContinuityManager.getInstance(mContext).addListener(listener);
    }

    /**
     * Returns 0 on success, or 1101000 when there is no binder or the remote call throws. The
     * method follows the first supported feature: negotiation sends the full options, user data
     * sends only getUserData, and otherwise only the confirm flag is sent.
     */
    public int confirmChannel(int channelId, int confirm, ChannelConfirmOptions channelConfirmOptions) {
        ConnectionManager service = getService();
        try {
            if (service != null) {
                if (checkApiFeatureSupportSdkNegotiation()) {
                    service.confirmChannel(channelId, confirm, channelConfirmOptions);
                } else if (checkApiFeatureUserData()) {
                    // Only the user data crosses the boundary here, so the other option fields are
                    // not delivered to services without negotiation support.
                    service.sendData(channelId, confirm, channelConfirmOptions.getUserData());
                } else {
                    service.sendMessage(channelId, confirm);
                }
            } else {
                Logger.error(TAG, "Cannot confirm channel because service not bind.");
                return 1101000;
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "confirmChannel:", e);
            return 1101000;
        }
        return 0;
    }

    /**
     * Connects by LinkAddress and returns the service's result. A RemovingChannelListener wraps
     * the caller's listener together with the trust level from the options.
     */
    public int createChannel(LinkAddress linkAddress, ServiceName serviceName, ClientChannelOptionsV2 clientChannelOptionsV2, ChannelInnerListener channelInnerListener, Executor executor) {
        Objects.requireNonNull(linkAddress, "deviceId must not be null");
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(clientChannelOptionsV2, "options must not be null");
        Objects.requireNonNull(channelInnerListener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        ChannelInnerListenerWrapper channelInnerListenerWrapper = new RemovingChannelListener(this, clientChannelOptionsV2.getTrustLevel(), channelInnerListener);
        // Starting at -3 means that a missing binder or a RemoteException yields a negative
        // result, which triggers the cleanup below.
        int result = -3;
        try {
            channelInnerListenerWrapper.register(this);
            ConnectionManager service = getService();
            if (service != null) {
                if (checkApiFeatureUserData()) {
                    // The V2 call takes the full V2 options. Older services receive the options
                    // converted by toClientChannelOptions.
                    result = service.connectWithAddressV2(mPackageName, linkAddress, serviceName, clientChannelOptionsV2, channelInnerListenerWrapper);
                } else {
                    result = service.connectWithAddress(mPackageName, linkAddress, serviceName, clientChannelOptionsV2.toClientChannelOptions(), channelInnerListenerWrapper);
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "createChannel:", e);
        }
        // Any negative result, from the service or the -3 default, undoes the earlier register, so
        // no wrapper is left behind for a channel that was never opened.
        if (result < 0) {
            channelInnerListenerWrapper.unregister(this);
        }
        return result;
    }

    /**
     * Reports success as 1102000, unlike confirmChannel's 0. A missing binder or a remote failure
     * gives 1101000.
     */
    public int destroyChannel(int channelId) {
        ConnectionManager service = getService();
        try {
            if (service != null) {
                service.destroyChannel(channelId);
                return 1102000;
            }
            Logger.error(TAG, "Cannot destroy channel because service not bind.");
            return 1101000;
        } catch (RemoteException e) {
            Logger.error(TAG, "destroyChannel:", e);
            return 1101000;
        }
    }

    /**
     * Not synchronized, so concurrent first calls may each fetch. The fetches only overwrite the
     * field with the service's string.
     */
    public String getApiFeature() {
        if (mApiFeature == null) {
            ConnectionManager service = getService();
            if (service != null) {
                try {
                    mApiFeature = service.getConnectionInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return mApiFeature;
    }

    /**
     * Returns the service's bundle when the call succeeds. Otherwise it returns a new bundle whose
     * "result" key holds 1101000.
     */
    public Bundle getChannelInfoExt(int channelId, int type) {
        Bundle bundle;
        ConnectionManager service = getService();
        if (service != null) {
            try {
                return service.getExtras(channelId, type);
            } catch (RemoteException e) {
                Logger.error(TAG, "getChannelInfoExt:", e);
            }
        }
        bundle = new Bundle();
        bundle.putInt("result", 1101000);
        return bundle;
    }

    /**
     * Does nothing when the service does not list NOTIFY_SERVER_CONNECTED. Failures are only
     * logged and never reported to the caller.
     */
    public void notifyChannelServerConnected(ServiceName serviceName, int priority) {
        ConnectionManager service = getService();
        try {
            if (service != null) {
                if (FeatureJson.hasFeature(getApiFeature(), "channel.NOTIFY_SERVER_CONNECTED")) {
                    service.setServicePriority(serviceName, priority);
                }
            } else {
                Logger.error(TAG, "Cannot notify channel connected success because service not bind.");
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "notifyChannelServerConnected:", e);
        }
    }

    public void notifyChannelServerCreateFailed(int channelId) {
        ConnectionManager service = getService();
        try {
            if (service != null) {
                // Port 0 is the value sent to the service to mean that server creation failed.
                service.updateChannel(channelId, 0);
            } else {
                Logger.error(TAG, "Cannot notify channel created failed because service not bind.");
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "notifyChannelServerCreateFailed:", e);
        }
    }

    /**
     * Accepts ports 1 to 65535. For example, port 0 or 70000 is logged and sent through
     * notifyChannelServerCreateFailed, which sends port 0 instead.
     */
    public void notifyChannelServerCreated(int channelId, int port) {
        if (port <= 0 || port > 65535) {
            Logger.error(TAG, "invalid port = " + port);
            notifyChannelServerCreateFailed(channelId);
            return;
        }
        ConnectionManager service = getService();
        try {
            if (service != null) {
                service.updateChannel(channelId, port);
            } else {
                Logger.error(TAG, "Cannot notify channel created success because service not bind.");
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "notifyChannelServerCreated:", e);
        }
    }

    /**
     * The map lock is held across the remote startServer call, so registrations and
     * unregistrations for all names run one at a time. The method returns startServer's result, or
     * 1101000 when there is no binder or the call throws.
     */
    public int registerChannelListener(ServiceName serviceName, ServerChannelOptions serverChannelOptions, ChannelInnerListener channelInnerListener, Executor executor) {
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(serverChannelOptions, "options must not be null");
        Objects.requireNonNull(channelInnerListener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        try {
            HashMap hashMap = mServerChannelListener;
            synchronized (hashMap) {
                if (((ChannelInnerListenerWrapper) hashMap.get(serviceName)) == null) {
                    ChannelInnerListenerWrapper channelInnerListenerWrapper = new ChannelInnerListenerWrapper(serverChannelOptions.getTrustLevel(), channelInnerListener);
                    channelInnerListenerWrapper.register(this);
                    // Inserting the wrapper before startServer means the finally block below must
                    // remove it on every path that did not start the server.
                    mServerChannelListener.put(serviceName, channelInnerListenerWrapper);
                    boolean started = false;
                    try {
                        ConnectionManager service = getService();
                        if (service != null) {
                            int startServer = service.startServer(mPackageName, serviceName, serverChannelOptions, channelInnerListenerWrapper);
                            // Set only after startServer returns. If that call throws a
                            // RemoteException, finally still sees false and undoes the
                            // registration before the outer catch logs the exception.
                            started = true;
                            return startServer;
                        }
                    } finally {
                        if (!started) {
                            mServerChannelListener.remove(serviceName);
                            channelInnerListenerWrapper.unregister(this);
                        }
                    }
                } else {
                    // This is not a RemoteException, so it escapes to the caller instead of being
                    // mapped to 1101000.
                    throw new RuntimeException("already register");
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException registerChannelListener:", e);
        }
        return 1101000;
    }

    public void removeServiceListener(ContinuityListener listener) {
        ContinuityManager.getInstance(mContext).removeListener(listener);
    }

    /**
     * Returns the service's status, or 3 (SEND_FAILED_CHANNEL_EXCEPTION) when there is no binder
     * or the call throws. The callback is wrapped with the executor before it is passed to the
     * service, and extras is passed on without a null check.
     */
    public int send(int channelId, byte[] payload, Bundle extras, SendResultCallback callback, Executor executor) {
        Objects.requireNonNull(payload, "data must not be null");
        Objects.requireNonNull(callback);
        Objects.requireNonNull(executor);
        ConnectionManager service = getService();
        try {
            if (service != null) {
                return service.sendBytes(channelId, payload, extras, new ExecutorSendResultCallback(callback, executor));
            }
            Logger.error(TAG, "Cannot send data because service not bind.");
            return 3;
        } catch (RemoteException e) {
            Logger.error(TAG, "send:", e);
            return 3;
        }
    }

    /**
     * The null check runs outside the lock, and the clear runs inside it to pair with the
     * synchronized getService. The next service call rebinds, while mApiFeature keeps its old
     * value.
     */
    public void unbindService() {
        if (mService != null) {
            Logger.info(TAG, "unbind Connection Service");
            ContinuityManager.getInstance(mContext).releaseService("continuity_connection");
            synchronized (this) {
                mService = null;
            }
        }
    }

    /**
     * Removes the entry and unregisters the wrapper locally before contacting the service, so
     * local cleanup happens even when there is no binder. Returns 1103000 if the name was never
     * registered, and otherwise the service state.
     */
    public int unregisterChannelListener(ServiceName serviceName) {
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        try {
            synchronized (mServerChannelListener) {
                ChannelInnerListenerWrapper channelInnerListenerWrapper = (ChannelInnerListenerWrapper) mServerChannelListener.remove(serviceName);
                if (channelInnerListenerWrapper == null) {
                    Logger.error(TAG, "Cannot unregister channel listener because it is never registered.");
                    return 1103000;
                }
                channelInnerListenerWrapper.unregister(this);
                ConnectionManager service = getService();
                if (service != null) {
                    return service.getServiceState(serviceName);
                }
                Logger.error(TAG, "Cannot unregister channel listener because service not bind.");
                return 1101000;
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "unregisterChannelListener:", e);
            return 1101000;
        }
    }

    /**
     * Same flow as the LinkAddress overload, but it opens by device id through openClient or
     * openClientV2 and uses a OneShotChannelListener wrapper.
     */
    public int createChannel(String deviceId, ServiceName serviceName, ClientChannelOptionsV2 clientChannelOptionsV2, ChannelInnerListener channelInnerListener, Executor executor) {
        Objects.requireNonNull(deviceId, "deviceId must not be null");
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(clientChannelOptionsV2, "options must not be null");
        Objects.requireNonNull(channelInnerListener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        ChannelInnerListenerWrapper channelInnerListenerWrapper = new OneShotChannelListener(this, clientChannelOptionsV2.getTrustLevel(), channelInnerListener);
        int result = -3;
        try {
            channelInnerListenerWrapper.register(this);
            ConnectionManager service = getService();
            if (service != null) {
                if (checkApiFeatureUserData()) {
                    result = service.openClientV2(mPackageName, deviceId, serviceName, clientChannelOptionsV2, channelInnerListenerWrapper);
                } else {
                    result = service.openClient(mPackageName, deviceId, serviceName, clientChannelOptionsV2.toClientChannelOptions(), channelInnerListenerWrapper);
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "createChannel:", e);
        }
        if (result < 0) {
            channelInnerListenerWrapper.unregister(this);
        }
        return result;
    }
}
