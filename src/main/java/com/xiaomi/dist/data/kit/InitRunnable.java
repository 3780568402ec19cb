/*
 * Posted on the main thread to call the service's init method when no reply has yet shown the
 * service alive. A non-zero result in the reply is reported at once, and success arrives later
 * through the receiver in the request bundle. On an exception it posts itself again after 500 ms,
 * and a second failure reports code -1 with a null device.
 */
package com.xiaomi.dist.data.kit;

import android.os.Bundle;
import android.util.Log;

import headset.callback.SilentStateListener;

class InitRunnable implements Runnable {
    final Bundle bundle;
    final SilentStateListener callback;
    final DistributedDataManager manager;

    /**
     * Set after the first failure, so at most two attempts are made.
     */
    boolean retried;

    InitRunnable(DistributedDataManager distributedDataManager, Bundle requestBundle, SilentStateListener silentStateListener) {
        manager = distributedDataManager;
        bundle = requestBundle;
        callback = silentStateListener;
    }

    @Override
    public void run() {
        Log.d("dist-data-DistributedDataManager", "run: start init");
        try {
            Bundle reply = manager.helper.callService(manager.appContext, "init", bundle);
            if (reply != null) {
                int result = reply.getInt("dist_data_result");
                Log.d("dist-data-DistributedDataManager", "getDataService: result=" + result);
                if (result != 0) {
                    callback.onDeviceChanged(result, null);
                }
            }
        } catch (Exception e) {
            Log.w("dist-data-DistributedDataManager", "run: error", e);
            Log.d("dist-data-DistributedDataManager", "run: hasRetry=" + retried);
            if (retried) {
                callback.onDeviceChanged(-1, null);
                return;
            }
            retried = true;
            manager.mainHandler.postDelayed(this, 500L);
        }
    }
}
