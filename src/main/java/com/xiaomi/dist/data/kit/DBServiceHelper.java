/*
 * A process-wide helper, shared by all sessions, that talks to the data service through content
 * provider calls and keeps per-service state. Maps keyed by service id hold the auto-sync config,
 * the death callback, the cached ConnectedDevice session and the subscriber. Each request bundle
 * carries a ResultReceiver. Replies mark the service alive and may supply a token binder; when
 * that binder dies, the flag is cleared and every death callback runs. Only getSession is
 * synchronized. The alive flag and the token binder are volatile because the receiver and the
 * death recipient write them from other threads.
 */
package com.xiaomi.dist.data.kit;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import headset.callback.DefaultStateListener;
import headset.callback.HandlerStateListener;
import headset.callback.HeadsetStateListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DBServiceHelper {
    private static final Uri SERVICE_URI = Uri.parse("content://com.xiaomi.dist.data.service");

    private final Map autoSyncConfigs = new HashMap();

    final Map deathCallbacks = new HashMap();

    private final Map sessions = new HashMap();

    private final Map subscribers = new HashMap();

    /**
     * Set by the first reply that carries a binder, and reset to null by LinkDeathRecipient when
     * that binder dies.
     */
    volatile IBinder tokenBinder;

    volatile boolean remoteServiceAlive;

    public static DBServiceHelper getInstance() {
        return HelperHolder.helper;
    }

    // Round-trips the receiver through a Parcel so a plain binder-backed ResultReceiver is sent to the service.
    private ResultReceiver copyReceiver(ResultReceiver resultReceiver) {
        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel, 0);
        // Rewind before reading, or createFromParcel would start past the data just written.
        parcel.setDataPosition(0);
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private ResultReceiver wrapReceiver(Handler handler, HeadsetStateListener headsetStateListener) {
        return copyReceiver(new DBServiceHelper$1(this, handler, headsetStateListener));
    }

    /**
     * Stores the listener paired with its handler. A later call for the same service id replaces
     * the entry.
     */
    public void registerSubscriber(String serviceId, Handler handler, DefaultStateListener defaultStateListener) {
        HandlerStateListener handlerStateListener = new HandlerStateListener(handler, defaultStateListener);
        this.subscribers.put(serviceId, handlerStateListener);
    }

    /**
     * A synchronous provider call. Callers treat the returned Bundle as possibly null, and the
     * operation's own result arrives later on the receiver inside the bundle.
     */
    public Bundle callService(Context context, String method, Bundle bundle) {
        Log.d("dist-data-DBServiceHelper", "call: method=" + method + ", bundle=" + bundle);
        return context.getContentResolver().call(SERVICE_URI, method, null, bundle);
    }

    /**
     * The auto-sync key is added only when a config was set for serviceId; otherwise the key is
     * missing, not false.
     */
    public Bundle createRequestBundle(String serviceId, Handler handler, HeadsetStateListener headsetStateListener) {
        Bundle bundle = new Bundle();
        bundle.putString("dist_data_service_id", serviceId);
        ResultReceiver wrapReceiver = wrapReceiver(handler, headsetStateListener);
        bundle.putParcelable("dist_data_receiver", wrapReceiver);
        AutoSyncConfig autoSyncConfig = (AutoSyncConfig) this.autoSyncConfigs.get(serviceId);
        if (autoSyncConfig != null) {
            bundle.putBoolean("dist_data_auto_sync", autoSyncConfig.getAutoSync());
        }
        return bundle;
    }

    /**
     * Synchronized so that concurrent callers for one id get the same cached instance. The context
     * from the first caller for an id is the one kept.
     */
    public synchronized ConnectedDevice getSession(Context context, String serviceId) {
        ConnectedDevice connectedDevice;
        connectedDevice = (ConnectedDevice) this.sessions.get(serviceId);
        if (connectedDevice == null) {
            connectedDevice = new ConnectedDevice(context, serviceId);
            this.sessions.put(serviceId, connectedDevice);
        }
        return connectedDevice;
    }

    public boolean isRemoteServiceAlive() {
        return this.remoteServiceAlive;
    }

    public void addDeathCallback(String serviceId, Runnable runnable) {
        this.deathCallbacks.put(serviceId, runnable);
    }

    public void setAutoSyncConfig(String serviceId, AutoSyncConfig autoSyncConfig) {
        autoSyncConfigs.put(serviceId, autoSyncConfig);
    }

    /**
     * Only the first non-null binder is linked. Later binders are ignored until a death resets
     * tokenBinder to null. A RemoteException from linkToDeath is logged.
     */
    final void linkTokenBinder(IBinder iBinder) {
        Log.d("dist-data-DBServiceHelper", "linkToDeath: tokenBinder=" + iBinder + ", mTokenBinder=" + this.tokenBinder);
        if (iBinder != null && this.tokenBinder == null) {
            this.tokenBinder = iBinder;
            try {
                this.tokenBinder.linkToDeath(new LinkDeathRecipient(this), 0);
            } catch (RemoteException e) {
                Log.e("dist-data-DBServiceHelper", "linkToDeath: error ", e);
            }
        }
    }

    /**
     * Returns the value of whichever key the key-set iterator yields first, decoded from bytes.
     * Null input and an empty set both give null. Example: a reply with one key mapped to the
     * bytes of "on" returns "on".
     */
    final String readFirstValue(ContentValues contentValues) {
        if (contentValues == null) {
            return null;
        }
        String value = null;
        Iterator<String> it = contentValues.keySet().iterator();
        if (it.hasNext()) {
            String key = it.next();
            value = new String(contentValues.getAsByteArray(key));
        }
        return value;
    }
}
