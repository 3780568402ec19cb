/*
 * Wraps a single OkHttp client with 20-second connect and write timeouts and a 30-second read
 * timeout, for use by its download manager host.
 */
package com.android.bluetooth.ble.app;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpHelper {

    final MiuiDownloadManager host;

    private final okhttp3.OkHttpClient client;

    public HttpHelper(MiuiDownloadManager miuiDownloadManager) {
        this.host = miuiDownloadManager;
        this.client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    }

    public void request(String url, String targetPath, ResponseListener responseListener) {
        // enqueue returns at once; VideoDownloadCallback, holding the listener and targetPath,
        // runs on an OkHttp dispatcher thread, not the caller's.
        this.client.newCall(new Request.Builder().url(url).build()).enqueue(new VideoDownloadCallback(this, responseListener, targetPath));
    }
}
