/*
 * Receives a ResultCallback result and only logs its code and message, tagged as the delete1
 * result; the data string is not logged.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import headset.callback.ResultCallback;

class DeleteResultCallback implements ResultCallback {
   final EasyTetherRemoteDataBaseService service;

   DeleteResultCallback(EasyTetherRemoteDataBaseService service) {
      this.service = service;
   }

   @Override
   public void onResult(int code, String msg, String data) {
      Log.d("EasyTetherRemoteDataBaseService", ", delete1-onResult: code=" + code + ", msg=" + msg);
   }
}
