/*
 * Receives the outcome of one enqueued OkHttp download and writes the response body to a file.
 * FileDownloader builds one instance per request, carrying the target path and the key to charge
 * traffic against. A network-level failure goes straight to onError. Otherwise onResponse copies
 * the body in 8192-byte chunks, passes the total byte count to the traffic controller with isDaily
 * set, flushes the file and calls onSuccess with the response.
 */
package com.android.bluetooth.ble.app.confignet;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadCallback2 implements Callback {
    final FileDownloader downloader;
    final DownloadListener listener;
    final String filePath;
    final String key;

    DownloadCallback2(FileDownloader fileDownloader, DownloadListener downloadListener, String filePath, String key) {
        this.downloader = fileDownloader;
        this.listener = downloadListener;
        this.filePath = filePath;
        this.key = key;
    }

    public void onFailure(Call call, IOException iOException) {
        Log.e("MiuiConfigNetDownloadManager", "Download fail");
        this.listener.onError();
    }

    /**
     * The byte total reaches addTraffic only after the stream hits end of input. A read or write
     * exception skips the traffic update and reports onError, and the finally block closes both
     * streams on every path.
     */
    public void onResponse(Call call, Response response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] bArr = new byte[8192];
        try {
            inputStream = response.body().byteStream();
            long j = 0;
            File file = new File(this.filePath);
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(bArr);
                if (read != -1) {
                    fileOutputStream.write(bArr, 0, read);
                    j += (long) read;
                } else {
                    this.downloader.manager.mMiuiConfigNetTrafficControl.addTraffic(j, true, this.key);
                    fileOutputStream.flush();
                    this.listener.onSuccess(response);
                    return;
                }
            }
        } catch (Exception e) {
            this.listener.onError();
            Log.e("MiuiConfigNetDownloadManager", "Download fail on response");
        } finally {
            this.downloader.manager.closeQuietly(inputStream);
            this.downloader.manager.closeQuietly(fileOutputStream);
        }
    }
}
