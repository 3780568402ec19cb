/*
 * Starts asynchronous GET downloads on one OkHttpClient owned by this instance; each request
 * enqueues a DownloadCallback2 that writes to filePath and charges traffic to key. That callback
 * reads the manager field to reach traffic accounting and stream closing.
 */
package com.android.bluetooth.ble.app.confignet;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileDownloader {
    final MiuiConfigNetDownloadManager manager;
    private final OkHttpClient client = new OkHttpClient();

    public FileDownloader(MiuiConfigNetDownloadManager manager) {
        this.manager = manager;
    }

    public void download(String url, String filePath, String key, DownloadListener downloadListener) {
        Log.d("MiuiConfigNetDownloadManager", "download url: " + url);
        Request request = new Request.Builder().url(url).build();
        this.client.newCall(request).enqueue(new DownloadCallback2(this, downloadListener, filePath, key));
    }
}
