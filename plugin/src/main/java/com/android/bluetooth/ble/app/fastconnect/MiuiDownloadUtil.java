/*
 * Downloads a URL to a local file in the background with OkHttp and reports the result through
 * MiuiDownloadCallback.onDownloadFinish, using status 0 for success and 1 for failure. download()
 * only queues the request and returns at once. OkHttp then calls onFailure or onResponse on its
 * own dispatcher thread. On success the body is streamed into the file in 8 KB chunks, and the
 * total byte count goes to the traffic control object before the callback fires. When the callback
 * is null, results are only logged.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MiuiDownloadUtil {
    static String TAG = "MiuiDownloadUtil_Plugin";
    /**
     * One client serves every download from this instance: connecting may take up to 30 s, and
     * each read may wait up to 1800 s for data.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(1800L, TimeUnit.SECONDS).build();
    /**
     * May be null. It is read again at each report, so a callback swapped in through
     * setDownloadCallback also receives results of downloads already in flight.
     */
    private MiuiDownloadCallback mMiuiDownloadCallback;
    private MiuiFastConnectTrafficControl mTrafficControl;

    public MiuiDownloadUtil(MiuiDownloadCallback miuiDownloadCallback, MiuiFastConnectTrafficControl trafficControl) {
        this.mMiuiDownloadCallback = miuiDownloadCallback;
        this.mTrafficControl = trafficControl;
    }

    public void setDownloadCallback(MiuiDownloadCallback callback) {
        this.mMiuiDownloadCallback = callback;
    }

    public void download(final String deviceId,final String urlString,final File destinationFile) {
        // Request.Builder.url rejects a malformed or non-HTTP URL by throwing in the caller's
        // thread, before anything is queued.
        Request request = new Request.Builder().url(urlString).build();
        this.mHttpClient.newCall(request).enqueue(new Callback() {

            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException e) {
                // Covers connection errors, timeouts and cancellation: no response arrived and the
                // destination file is left untouched.
                Log.e(MiuiDownloadUtil.TAG, "MiuiDownloadUtil fail: " + e);
                if (MiuiDownloadUtil.this.mMiuiDownloadCallback != null) {
                    MiuiDownloadUtil.this.mMiuiDownloadCallback.onDownloadFinish(deviceId,urlString, 1);
                }
            }

            @Override // okhttp3.Callback
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                long total = 0;
                FileOutputStream fileOutputStream = null;
                byte[] buffer = new byte[8192];
                // If the server answers with an error status or the body cannot be opened, report
                // failure and stop before the destination file is touched.
                try {
                    // Only codes 200 to 299 pass, so a 404 or 500 becomes an IOException and is
                    // reported as status 1.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP status " + response.code());
                    }
                    is = response.body().byteStream();
                }catch (Exception e){
                    Log.e(MiuiDownloadUtil.TAG, "Download fail on response: " + e);
                    if (MiuiDownloadUtil.this.mMiuiDownloadCallback != null) {
                        MiuiDownloadUtil.this.mMiuiDownloadCallback.onDownloadFinish(deviceId,urlString, 1);
                    }
                    return;
                }
                try {
                    // An existing copy is removed first, and the result of delete is ignored; the
                    // stream opened below would truncate it anyway.
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    }
                    fileOutputStream = new FileOutputStream(destinationFile);
                    while (true) {
                        // read returns the count of bytes filled, up to 8192, or -1 at the end of
                        // the body; only the filled part of the buffer is written.
                        int read = is.read(buffer);
                        if (read != -1) {
                            fileOutputStream.write(buffer, 0, read);
                            total += read;
                        } else {
                            // The byte count is recorded only after the whole body is read, for
                            // example 8192 + 8192 + 100 = 16484; a transfer that fails midway
                            // records nothing.
                            MiuiDownloadUtil.this.mTrafficControl.setTodayConsume(total, true);
                            fileOutputStream.flush();
                            // The file is flushed and closed before status 0 is reported, so it is
                            // complete when the callback sees it; the second close in finally does
                            // nothing.
                            fileOutputStream.close();
                            if (MiuiDownloadUtil.this.mMiuiDownloadCallback != null) {
                                MiuiDownloadUtil.this.mMiuiDownloadCallback.onDownloadFinish(deviceId,urlString, 0);
                                return;
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Write, disk or traffic-control errors land here with status 1, and the
                    // partly written file stays on disk.
                    Log.e(MiuiDownloadUtil.TAG, "Download fail on response: " + e);
                    if (MiuiDownloadUtil.this.mMiuiDownloadCallback != null) {
                        MiuiDownloadUtil.this.mMiuiDownloadCallback.onDownloadFinish(deviceId,urlString, 1);
                    }
                } finally {
                    // finally also runs after the returns above, so the body stream is always
                    // closed and the connection released.
                    MiuiDownloadUtil.this.closeQuietly(is);
                    MiuiDownloadUtil.this.closeQuietly(fileOutputStream);
                }
            }
        });
    }

    /**
     * Skips null and swallows IOException, so cleanup in finally cannot hide the result already
     * reported.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
