/*
 * Receives a ResultCallback result and only logs its code and message as the sync result; the data
 * string is not logged.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import headset.callback.ResultCallback;

class SyncResultCallback implements ResultCallback {
   final EasyTetherRemoteDataBaseService service;

   SyncResultCallback(EasyTetherRemoteDataBaseService service) {
      this.service = service;
   }

   @Override
   public void onResult(int code, String msg, String data) {
      Log.d("EasyTetherRemoteDataBaseService", "sync-onResult:  code=" + code + ", msg=" + msg);
   }
}
