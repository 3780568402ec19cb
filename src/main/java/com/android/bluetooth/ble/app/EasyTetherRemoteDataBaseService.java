/*
 * Keeps one session to the distributed data service for easy tether records and forwards puts,
 * deletes, reads and syncs to it on the given handler. The session arrives asynchronously after
 * construction, so every operation does nothing until the callback has delivered it with code 0.
 * When the session's host dies, the service clears itself and asks the core manager to build a
 * replacement. Results come back through callback objects that are each given this service.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.xiaomi.dist.data.kit.AutoSyncConfig;
import com.xiaomi.dist.data.kit.ConnectedDevice;
import com.xiaomi.dist.data.kit.DistributedDataManager;

import java.lang.ref.WeakReference;

import headset.callback.SilentStateListener;

/**
 * The distributed data store easy tether shares its hotspot records through (tablets and cars):
 * the local record is put under a key, a peer's record is fetched and handed to
 * EasyTetherCoreManager.updateEasyTetherEntries.
 */
public class EasyTetherRemoteDataBaseService {
    private static final String TAG = "EasyTetherRemoteDataBaseService";
    private static final String SERVICE_ID = "com.xiaomi.bluetooth.easytether";

    private final Handler mHandler;
    /**
     * Weak, so this service does not keep the core manager alive; onHostDied skips recovery once
     * it is gone.
     */
    private final WeakReference mCoreManagerRef;
    /**
     * Volatile because the data-kit callbacks set or clear it while callers on other threads read
     * it; null means there is no usable session.
     */
    private volatile ConnectedDevice mSession;

    public EasyTetherRemoteDataBaseService(Context context, Handler handler, EasyTetherCoreManager coreManager) {
        mHandler = handler;
        mCoreManagerRef = new WeakReference(coreManager);
        AutoSyncConfig config = new AutoSyncConfig();
        config.setAutoSync(true);
        DistributedDataManager.getInstance(context).getDataService(SERVICE_ID, config, handler,
                (SilentStateListener) (code, session) -> {
                    Log.d(TAG, "getDataService: code=" + code);
                    // Any nonzero code leaves the session null, so saves, deletes, reads and syncs
                    // are silently dropped.
                    mSession = code == 0 ? session : null;
                    if (mSession != null) {
                        // The death notice is posted to mHandler, so onHostDied runs on mHandler's
                        // thread rather than on the thread that reports the death.
                        session.addDeathCallback(() -> mHandler.post(this::onHostDied));
                    }
                });
    }

    /** The data kit's host died: this service is dropped and the core manager initialises a new one. */
    private void onHostDied() {
        mSession = null;
        EasyTetherCoreManager coreManager = (EasyTetherCoreManager) mCoreManagerRef.get();
        // The identity check stops the death of an older, already replaced service from discarding
        // the core manager's newer one.
        if (coreManager != null && coreManager.mRemoteDataBaseService == this) {
            coreManager.mRemoteDataBaseService = null;
            coreManager.initRemoteDataBase();
        }
    }

    static WeakReference getCoreManagerRef(EasyTetherRemoteDataBaseService service) {
        return service.mCoreManagerRef;
    }

    public boolean isAvailable() {
        return mSession != null;
    }

    public void saveRecord(String key, String value) {
        if (mSession != null) {
            mSession.put(key, value, mHandler, new PutResultCallback(this));
        }
    }

    public void clearRecord(String key) {
        if (mSession != null) {
            mSession.delete(key, mHandler, new DeleteResultCallback(this));
        }
    }

    /** A peer's record changed: it is fetched and applied to that device's entries. */
    public void notifyRecordChanged(String deviceId, String key) {
        if (mSession != null) {
            mSession.get(deviceId, key, mHandler, new RemoteDataCallback(this, deviceId));
        }
    }

    public void syncDevice(String deviceId) {
        if (mSession != null) {
            mSession.sync(deviceId, 0, mHandler, new SyncResultCallback(this));
        }
    }
}
