/*
 * OkHttp callback that streams a successful response body into the file at filePath and then
 * reports to a ResponseListener. A network failure, a non-success status or any exception while
 * writing each lead to onError. onResponse is called only after the file is flushed and closed.
 * The finally block closes both streams quietly whatever the outcome.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class VideoDownloadCallback implements Callback {
    final HttpHelper manager;
    final ResponseListener callback;
    final String filePath;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("MiuiVideoDownloadManager", "Download fail");
        callback.onError();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Copies in 8 KB chunks, so the whole body is never held in memory.
        byte[] buf = new byte[8192];
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            if (response.isSuccessful()) {
                inputStream = response.body().byteStream();
                File output = new File(filePath);
                // Creates the file or truncates an existing one; a missing parent directory throws
                // here and ends in onError.
                outputStream = new FileOutputStream(output);

                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.flush();
                outputStream.close();
                // The body has already been read to the end, so the listener cannot read it again
                // from this response.
                callback.onResponse(response);
                return;
            }

            Log.d("MiuiVideoDownloadManager", "no video files");
            callback.onError();
        } catch (Exception e) {
            // This also catches an exception thrown by the listener's own onResponse, in which
            // case the listener then also receives onError.
            callback.onError();
            Log.e("MiuiVideoDownloadManager", "Download fail on response");
        } finally {
            MiuiDownloadManager.closeQuietly(inputStream);
            MiuiDownloadManager.closeQuietly(outputStream);
        }
    }

    VideoDownloadCallback(HttpHelper manager, ResponseListener callback, String path) {
        this.manager = manager;
        this.callback = callback;
        this.filePath = path;
    }
}
