/*
 * Starts asynchronous HTTP downloads on one shared OkHttpClient, and FileDownloadCallback writes
 * each result to disk.
 */
package com.android.bluetooth.ble.app.mihome;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MiuiMiHomeDownloader {
    private final OkHttpClient client;
    final MiuiMiHomeDownloadManager manager;

    public MiuiMiHomeDownloader(MiuiMiHomeDownloadManager manager2) {
        this.manager = manager2;
        this.client = new OkHttpClient();
    }

    public void download(String url, String savePath, DownloadCallback listener) {
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread.
        this.client.newCall(new Request.Builder().url(url).build()).enqueue(new FileDownloadCallback(this ,listener, savePath));
    }
}
