/*
 * The entry point that gets a ConnectedDevice session for a service id by asking the data service
 * to initialize it. getDataService saves the auto-sync config and builds a request whose receiver
 * routes the reply to onResult. If an earlier reply showed the service alive, it calls init at
 * once; otherwise it posts an InitRunnable on the main thread, which retries once. The session
 * reaches the listener only when the service's later reply reports code 0.
 */
package com.xiaomi.dist.data.kit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import headset.callback.ResultCallback;
import headset.callback.SilentStateListener;

public class DistributedDataManager {
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile DistributedDataManager instance;

    final Context appContext;

    final DBServiceHelper helper;

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the application context rather than the caller's. Only the context from the first
     * getInstance call is used.
     */
    private DistributedDataManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.helper = DBServiceHelper.getInstance();
    }

    public static DistributedDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DistributedDataManager.class) {
                if (instance == null) {
                    instance = new DistributedDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called from the receiver when the service replies. Code 0 hands over the cached session for
     * serviceId; any other code hands over a null device.
     */
    private void onResult(String serviceId, SilentStateListener silentStateListener, int code, String msg, String entity) {
        Log.d("dist-data-DistributedDataManager", "onResult: code=" + code + ", msg=" + msg);
        if (code == 0) {
            silentStateListener.onDeviceChanged(code, helper.getSession(appContext, serviceId));
        } else {
            silentStateListener.onDeviceChanged(code, null);
        }
    }

    public void getDataService(String serviceId, AutoSyncConfig autoSyncConfig, Handler handler, SilentStateListener callback) {
        helper.setAutoSyncConfig(serviceId, autoSyncConfig);
        DistributedDataManager manager = this;

        Bundle request = helper.createRequestBundle(serviceId, handler,
                (ResultCallback) (code, msg, entity) -> manager.onResult(serviceId, callback, code, msg, entity)
        );

        boolean remoteServiceAlive = helper.isRemoteServiceAlive();
        Log.d("dist-data-DistributedDataManager", "getDataService: remoteServiceAlive=" + remoteServiceAlive);
        if (remoteServiceAlive) {
            Bundle reply = helper.callService(this.appContext, "init", request);
            // A non-zero result in the synchronous reply is reported at once. A zero result waits
            // for the receiver to deliver the session.
            if (reply != null) {
                int result = reply.getInt("dist_data_result");
                Log.d("dist-data-DistributedDataManager", "getDataService: result=" + result);
                if (result != 0) {
                    callback.onDeviceChanged(result, null);
                }
            }
        } else {
            // Posted to the main looper whatever handler the caller passed.
            InitRunnable initRunnable = new InitRunnable(this, request, callback);
            this.mainHandler.post(initRunnable);
        }
    }
}
