/*
 * A callback pair for an OkHttp request: either an error or the received Response.
 */
package com.android.bluetooth.ble.app;

import okhttp3.Response;

public interface ResponseListener {
   void onError();

   void onResponse(Response response);
}
