/*
 * Callback pair through which a download reports failure or hands over the finished response.
 */
package com.android.bluetooth.ble.app.confignet;

import okhttp3.Response;

public interface DownloadListener {

    void onError();

    void onSuccess(Response response);
}
