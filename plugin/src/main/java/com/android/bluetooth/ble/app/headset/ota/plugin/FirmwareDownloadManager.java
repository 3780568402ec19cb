/*
 * Downloads one firmware file over HTTP into the app's files directory and reports progress,
 * success or failure to a single listener. handleDownload posts a message to a private handler
 * thread. That thread removes any old file, builds the OkHttp client once and enqueues the
 * request. The response is written to FILE_PATH + FILE_NAME on OkHttp's callback thread. FILE_PATH
 * and URL are static, so the newest instance's values apply to all instances. mDownloading and
 * mCall let cleanUp cancel a transfer that is still running.
 */
package com.android.bluetooth.ble.app.headset.ota.plugin;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirmwareDownloadManager {

    private static final String TAG = "FirmwareDownloadManager";
    private static final int MSG_DOWNLOAD_START = 1;
    private DownloadManagerHandler mHandler;
    /**
     * The constructor overwrites this with the files directory plus a separator, so every instance
     * writes to the same place.
     */
    public static String FILE_PATH = "/sdcard/MIUI/OTA/";
    public static final String FILE_NAME = "OTA.bin";
    private Context mContext;
    private OkHttpClient mOkHttpClient;
    private Call mCall;
    /**
     * Each constructor replaces this value, so the newest URL is the one every instance downloads.
     */
    private static String URL = null;
    /**
     * Set true just before enqueue and false in onFailure and in writeToFile's finally. cleanUp
     * cancels only while it is true.
     */
    private boolean mDownloading;
    private OnDownloadListener mOnDownloadListener;

    public interface OnDownloadListener {
        public void onDownloadProgress(int progress);
        public void onDownloadSuccess();
        /**
         * Code 1 means the file could not be prepared or the request failed. Code 2 means a
         * non-success HTTP response or a read or write error.
         */
        public void onDownloadFailed(int code);
    }

    FirmwareDownloadManager(Context context, String url) {
        mContext = context;
        URL = url;
        FILE_PATH = mContext.getFilesDir().getAbsolutePath() + File.separator;

        HandlerThread handlerThread = new HandlerThread("FirmwareDownloadManagerHandler");
        handlerThread.start();
        mHandler = new DownloadManagerHandler(handlerThread.getLooper());
    }

    public void registerDownloadListener(OnDownloadListener listener) {
        mOnDownloadListener = listener;
    }

    /**
     * Cancelling leads OkHttp to call onFailure, and the file is then removed whether or not it is
     * complete.
     */
    public void cleanUp() {
        if (mCall != null && mDownloading) {
            mCall.cancel();
        }
        deleteFile();
    }

    /**
     * Does nothing when mHandler is null; otherwise the download setup runs on the handler thread,
     * not on the caller's thread.
     */
    void handleDownload() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
        }
    }

    private void handleDownloadInternal() {
        try {
            // When external storage is not mounted, nothing is downloaded and the listener is not
            // called.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // checkFile returns false only when deleting the old file throws.
                if (!checkFile()) {
                    Log.e(TAG, "OTA file dir create failed!");
                    if (mOnDownloadListener != null) {
                        mOnDownloadListener.onDownloadFailed(1);
                    }
                    return;
                }

                // Built once and reused. Reads may stay idle for up to 30 * 60 = 1800 seconds
                // before timing out.
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30 * 60, TimeUnit.SECONDS)
                        .build();
                }

                // A null or malformed URL makes url() throw; the outer catch only logs it, so the
                // listener hears nothing.
                final Request request = new Request.Builder().url(URL).build();
                final okhttp3.Callback callback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Download fail");
                        mDownloading = false;
                        // Failures whose text contains "closed" are treated as cancellation and
                        // not reported to the listener.
                        if (e.toString().contains("closed")) {
                            Log.w(TAG, "Download be canceled!");
                        } else {
                            if (mOnDownloadListener != null) {
                                mOnDownloadListener.onDownloadFailed(1);
                            }
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        writeToFile(response);
                    }
                };

                // The flag is set before enqueue so that a fast callback clearing it cannot be
                // overwritten afterwards.
                mDownloading = true;
                mCall = mOkHttpClient.newCall(request);
                mCall.enqueue(callback);
            } else {
                Log.e(TAG, "no storage");
            }
        } catch (Exception e) {
            Log.e(TAG, "exception " + e);
        }
    }

    private boolean initFileDir() {
        try {
            File file = new File(FILE_PATH + FILE_NAME);
            if (file.exists()) {
                file.delete();
            }

            File destDir = new File(FILE_PATH);
            if (destDir.exists()) {
                destDir.delete();
            }
            return destDir.mkdirs();
        } catch (Exception e) {
            Log.e(TAG, "initFileDir error: " + e);
            return false;
        }
    }

    private boolean checkFile() {
        try {
            File file = new File(FILE_PATH + FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
            return (true);
        } catch (Exception e) {
            Log.e(TAG, "checkFile error: " + e);
            return false;
        }
    }

    private void writeToFile(Response response) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = response.body().byteStream();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }

            // Progress is computed as a float so it does not truncate to 0. For example, 4096 of
            // 16384 bytes gives 0.25 * 100 = 25.
            final long total = response.body().contentLength();
            long sum = 0;
            Log.e(TAG, String.valueOf(total));

            File file = new File(FILE_PATH + FILE_NAME);
            // Creates the file, or truncates an existing one.
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (mOnDownloadListener != null) {
                    // Reported after every chunk of up to 8192 bytes.
                    mOnDownloadListener.onDownloadProgress((int) ((sum * 1.0f / total) * 100));
                }
            }
            out.flush();
            // The stream is closed before success is reported, so the file is complete when the
            // listener acts. Closing it again in finally does no harm.
            out.close();

            if (mOnDownloadListener != null) {
                mOnDownloadListener.onDownloadSuccess();
            }
        } catch (Exception e) {
            // Any exception, including the non-success response thrown above, gives code 2. A
            // partly written file stays on disk.
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onDownloadFailed(2);
            }
            Log.e(TAG, "save file fail on response E: " + e);
            e.printStackTrace();
        } finally {
            // Cleared on both success and failure, so a later cleanUp does not cancel a finished
            // call.
            mDownloading = false;
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * With null, each entry of FILE_PATH is deleted and then FILE_PATH itself. A non-null file is
     * deleted directly without recursing, so an entry that is a non-empty directory stays.
     */
    public void deleteFolder(File file) {
        try {
            if (file == null) {
                file = new File(FILE_PATH);
                File[] files = file.listFiles();
                    if (files != null) {
                    for (File list : files) {
                        deleteFolder(list);
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete folder failed " + e);
        }
    }

    public void deleteFile() {
        try {
            File file = new File(FILE_PATH + FILE_NAME);
            // File.delete returns false for a missing file without throwing, so calling this when
            // no download happened is harmless.
            file.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete file failed " + e);
        }
    }

    /**
     * Catching every exception keeps one failed download from ending the handler thread.
     */
    private final class DownloadManagerHandler extends Handler {
        private DownloadManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what: " + msg.what);
            try {
                if (msg.what == MSG_DOWNLOAD_START) {
                    handleDownloadInternal();
                }
            } catch (Exception e) {
                Log.e(TAG, "handle the message failed " + e);
            }
        }
    }
}
