/*
 * Adapts an OkHttp callback to DownloadCallback. It streams the response body into the file at
 * savePath, records the byte count as traffic usage through the downloader's manager, and reports
 * success or failure to the wrapped listener.
 */
package com.android.bluetooth.ble.app.mihome;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FileDownloadCallback implements Callback {
    final DownloadCallback callback;
    final MiuiMiHomeDownloader downloader;
    final String savePath;

    FileDownloadCallback(MiuiMiHomeDownloader downloader, DownloadCallback callback, String saveName) {
        this.downloader = downloader;
        this.callback = callback;
        this.savePath = saveName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("MiuiMiHomeDownloadManager", "Download fail");
        this.callback.onFailure2();
    }

    @Override 
    public void onResponse(Call call, Response response) throws IOException {
        long size = 0;
        InputStream inputStream = null;
        byte[] bytes = new byte[8192];
        FileOutputStream fos = null;
        try {
            inputStream = response.body().byteStream();
            File file = new File(this.savePath);
            fos = new FileOutputStream(file);
            while (true) {
                int len = inputStream.read(bytes);
                if (len != -1) {
                    fos.write(bytes, 0, len);
                    size += len;
                } else {
                    this.downloader.manager.mMiuiMiHomeTrafficControl.addTrafficUsage(size, true);
                    fos.flush();
                    fos.close();
                    this.callback.onSuccess(response);
                    break;
                }
            }
        } catch (Exception e) {
            this.callback.onFailure2();
            Log.e("MiuiMiHomeDownloadManager", "Download fail on response");
        } finally {
            this.downloader.manager.closeQuietly(inputStream);
            this.downloader.manager.closeQuietly(fos);
        }
    }
}
