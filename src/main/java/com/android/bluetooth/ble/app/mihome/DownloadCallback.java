/*
 * Receives a download's outcome: failure, or success with its response.
 */
package com.android.bluetooth.ble.app.mihome;

import okhttp3.Response;

public interface DownloadCallback {
    void onFailure2();

    void onSuccess(Response response);
}
