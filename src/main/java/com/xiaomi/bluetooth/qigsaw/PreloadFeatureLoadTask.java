/*
 * Runnable that has the manager's PF device support object load its device info JSON, logging an
 * error instead when that object is null.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

/**
 * 预装插件的初始化
 */
class PreloadFeatureLoadTask implements Runnable {
    final MultiFeatureManager manager;

    PreloadFeatureLoadTask(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void run () {
        // Any exception from loading is logged and swallowed, so it does not end the thread
        // running this task.
        try {
            if (MultiFeatureManager.getPFDeviceSupport(manager) != null) {
                Log.d("MultiFeatureManager", "run: loadPreloadFeatureJson");
                MultiFeatureManager.getPFDeviceSupport(manager).loadDeviceInfoJson(MultiFeatureManager.getContext(manager));
            } else {
                Log.e("MultiFeatureManager", "loadPreloadFeatureJson mPFDeviceSupport is null!");
            }
        } catch (Exception e) {
            Log.e("MultiFeatureManager", "run " + e);
        }
    }
}
