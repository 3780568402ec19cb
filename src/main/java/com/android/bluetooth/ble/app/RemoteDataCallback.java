/*
 * Receives the value fetched for one key from the remote database service and passes the key and
 * value to the core manager's updateEasyTetherEntries. The core manager is reached through a
 * reference held by the service, so it may be gone by the time the result arrives.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import headset.callback.ResultCallback;

class RemoteDataCallback implements ResultCallback {
    final EasyTetherRemoteDataBaseService service;
    final String key;

    @Override
    public void onResult(int code, String msg, String value) {
        // The code and message are not checked; only a null value stops the update.
        if (value == null) {
            return;
        }
        // If the core manager reference has been cleared, get() returns null and the update below
        // is skipped.
        Log.d("EasyTetherRemoteDataBaseService", "getRemoteData: " + key);
        EasyTetherCoreManager coreManager = (EasyTetherCoreManager) EasyTetherRemoteDataBaseService.getCoreManagerRef(this.service).get();
        if (coreManager == null) {
            return;
        }
        coreManager.updateEasyTetherEntries(key, value);
    }

    RemoteDataCallback(EasyTetherRemoteDataBaseService easyTetherRemoteDataBaseService, String str) {
        this.service = easyTetherRemoteDataBaseService;
        this.key = str;
    }
}
