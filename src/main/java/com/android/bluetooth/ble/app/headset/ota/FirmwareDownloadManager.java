/*
 * Downloads one firmware image over HTTP into OTA.bin in the app's files folder and reports to a
 * single listener. requestDownload only posts message 1 to a DownloadHandler on the manager's own
 * HandlerThread. The request then goes out through OkHttp's asynchronous enqueue with a
 * FirmwareDownloadCallback. The static accessors give these helper classes access to the listener,
 * the downloading flag, the download start and the file write. downloading is set just before
 * enqueue and cleared once writing ends, and cancel checks it.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;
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
    /**
     * Public and static. The constructor overwrites it with the files folder path, so once any
     * instance exists every reader sees that folder.
     */
    public static String otaDir = "/sdcard/MIUI/OTA/";
    /**
     * Static, so all instances share it: the most recently constructed manager's URL is the one
     * every start uses.
     */
    private static String url;
    private Call call;
    private Context context;
    private OkHttpClient client;
    private DownloadHandler handler;
    private boolean downloading;
    private FirmwareDownloadListener listener;

    FirmwareDownloadManager(Context context2, String downloadUrl) {
        context = context2;
        url = downloadUrl;
        // The trailing separator matters because paths are built by appending "OTA.bin" directly.
        otaDir = context.getFilesDir().getAbsolutePath() + File.separator;

        // The thread is started before its looper is taken, because getLooper returns null for a
        // thread that has not started.
        HandlerThread handlerThread = new HandlerThread("FirmwareDownloadManagerHandler");
        handlerThread.start();
        handler = new DownloadHandler(this, handlerThread.getLooper());
    }

    static FirmwareDownloadListener getListener(FirmwareDownloadManager fdm) {
        return fdm.listener;
    }

    static void setDownloading(FirmwareDownloadManager fdm, boolean flag) {
        fdm.downloading = flag;
    }

    static void runDownloadTask(FirmwareDownloadManager fdm) {
        fdm.startDownload();
    }

    static void saveResponse(FirmwareDownloadManager fdm, Response response) {
        fdm.writeResponseToFile(response);
    }

    /**
     * Clears any previous OTA.bin and returns true even when delete returns false. Only a thrown
     * exception reports failure.
     */
    private boolean deleteExistingFile() {
        try {
            File file = new File(otaDir + "OTA.bin");

            if (file.exists()) {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            Log.e("FirmwareDownloadManager", "checkFile error: " + e);
            return false;
        }
    }

    private void startDownload() {
        try {
            // The string is the value of Environment.MEDIA_MOUNTED. When storage is not mounted,
            // or an exception is caught below, the listener is not told.
            if (Environment.getExternalStorageState().equals("mounted")) {
                if (!deleteExistingFile()) {
                    Log.e("FirmwareDownloadManager", "OTA file dir create failed!");
                    if (listener != null) {
                        listener.onDownloadFailed(1);
                    }
                    return;
                }

                // Built once and reused. The read timeout bounds each wait for data, not the whole
                // download.
                if (client == null) {
                    client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(1800L, TimeUnit.SECONDS).build();
                }

                Request request = new Request.Builder().url(url).build();
                FirmwareDownloadCallback callback = new FirmwareDownloadCallback(this);

                // Set before enqueue, so a cancel made right after this already sees a running
                // download.
                downloading = true;
                call = client.newCall(request);
                call.enqueue(callback);
            } else {
                Log.e("FirmwareDownloadManager", "no storage");
            }
        } catch (Exception e) {
            Log.e("FirmwareDownloadManager", "exception " + e);
        }
    }

    private void writeResponseToFile(Response response) {
        byte[] buffer = new byte[8192];
        InputStream byteStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            // A non-2xx status takes the same path as an I/O error and gives failure reason 2.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            byteStream = response.body().byteStream();
            long totalSize = response.body().contentLength();
            Log.e("FirmwareDownloadManager", String.valueOf(totalSize));
            File file = new File(otaDir + "OTA.bin");
            fileOutputStream = new FileOutputStream(file);

            long writeLength = 0;
            while (true) {
                int len = byteStream.read(buffer);
                if (len != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    writeLength += len;

                    if (listener != null) {
                        // Percentage of bytes written so far, reported after every chunk; for
                        // example, 4096 of 16384 gives 25.
                        listener.onDownloadProgress((int)(1.0f * writeLength / totalSize * 100));
                    }
                } else {
                    break;
                }
            }
            // Flushed and closed before success is reported, so the listener sees a complete file.
            fileOutputStream.flush();
            fileOutputStream.close();
            if (listener != null) {
                listener.onDownloadSuccess();
            }
        } catch (Exception e) {
            if(listener != null) {
                listener.onDownloadFailed(2);
            }

            Log.e("FirmwareDownloadManager", "save file fail on response E: "+e);
            e.printStackTrace();
        } finally {
            // Runs after both success and failure. Closing an already closed stream again has no
            // effect.
            downloading = false;
            closeQuietly(byteStream);
            closeQuietly(fileOutputStream);
        }
    }

    public void cancel() {
        // Only a call still in flight is cancelled. The file is deleted in every case, even if no
        // download ever started.
        if (call != null && downloading) {
            call.cancel();
        }
        deleteFile();
    }

    /**
     * Close errors are swallowed without logging.
     */
    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public void deleteFile() {
        try {
            File file = new File(otaDir + "OTA.bin");
            file.delete();
        } catch (Exception e) {
            Log.e("FirmwareDownloadManager", "delete file failed " + e);
        }
    }

    void requestDownload() {
        // Only queues message 1 on the manager's thread and returns at once.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void setListener(FirmwareDownloadListener listener) {
        this.listener = listener;
    }
}
