/*
 * Callback for a put request to the remote database service that logs the result code and message
 * at debug level.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import headset.callback.ResultCallback;

class PutResultCallback implements ResultCallback {
    final EasyTetherRemoteDataBaseService service;

    @Override
    public void onResult(int i, String str, String str2) {
        Log.d("EasyTetherRemoteDataBaseService", "put-onResult: code=" + i + ", msg=" + str);
    }

    PutResultCallback(EasyTetherRemoteDataBaseService easyTetherRemoteDataBaseService) {
        this.service = easyTetherRemoteDataBaseService;
    }
}
