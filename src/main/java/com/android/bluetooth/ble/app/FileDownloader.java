/*
 * Wraps an OkHttp client with a 30-second connect timeout and a 30-minute read timeout to fetch
 * files asynchronously. Each download enqueues one call whose DownloadCallback receives this
 * downloader together with the id, URL and temporary file. Static accessors hand the callback the
 * listener, the traffic controller and quiet stream closing.
 */
package com.android.bluetooth.ble.app;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileDownloader {
    static String tag = "MiuiDownloadUtil";
    private final OkHttpClient client;
    private DownloadListener listener;
    private TrafficController trafficControl;

    public FileDownloader(DownloadListener l, TrafficController traffic) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        this.client = builder.connectTimeout(30L, timeUnit).readTimeout(1800L, timeUnit).build();
        this.listener = l;
        this.trafficControl = traffic;
    }

    /**
     * Static accessors that take the downloader let DownloadCallback reach private members.
     */
    static DownloadListener getListener(FileDownloader downloader) {
        return downloader.listener;
    }

    static TrafficController getTrafficControl(FileDownloader downloader) {
        return downloader.trafficControl;
    }

    static void closeStream(FileDownloader downloader, Closeable closeable) {
        downloader.closeQuietly(closeable);
    }

    /**
     * Returns at once; the outcome is delivered later on an OkHttp thread through
     * DownloadCallback.
     */
    public void download(String id, String url, File tempFile) {
        Request request = new Request.Builder().url(url).build();
        this.client.newCall(request).enqueue(new DownloadCallback(this, id, url, tempFile));
    }

    /**
     * A null stream is ignored and an IOException from close is discarded.
     */
    private void closeQuietly(Closeable input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }
}
