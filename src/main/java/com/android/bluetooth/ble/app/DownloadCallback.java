/*
 * Handles the OkHttp result of one download for a FileDownloader and writes the response body to a
 * target file. It reports traffic to the downloader's traffic control, then signals completion to
 * the downloader's listener.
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

/**
 * Reports 0 to the listener on success and 1 on any failure, tagged with id and url.
 */
class DownloadCallback implements Callback {

    /**
     * The downloader supplies the listener, the traffic control and the stream-closing helper.
     */
    final FileDownloader downloader;

    final String id;
    final String url;
    final File file;

    DownloadCallback(FileDownloader downloader, String id, String url, File file) {
        this.downloader = downloader;
        this.id = id;
        this.url = url;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(FileDownloader.tag, "MiuiDownloadUtil fail: " + e);
        if (FileDownloader.getListener(downloader) != null) {
            FileDownloader.getListener(downloader).onDownloadFinish(id, url, 1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A read can return fewer than 8192 bytes, so each write uses only realRead bytes. A
        // 20,000-byte body might arrive as 8192 + 8192 + 3616 bytes, which leaves totalRead at
        // 20000.
        byte[] buf = new byte[8192];
        FileOutputStream out = null;
        InputStream is = null;
        try {
            is = response.body().byteStream();
            // A non-2xx status is turned into an exception here, so the catch block reports status
            // 1 and no file is written.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }
            long totalRead = 0;
            // Any existing file is deleted first, so a new download replaces it rather than adding
            // to it.
            if (this.file.exists()) {
                this.file.delete();
            }
            out = new FileOutputStream(this.file);
            while (true) {
                int realRead = is.read(buf);
                if (realRead == -1) {
                    break;
                }
                out.write(buf, 0, realRead);
                totalRead += (long) realRead;
            }
            // Traffic is recorded only once the whole body has been read, so a download that fails
            // partway adds nothing to the consumed-traffic count.
            FileDownloader.getTrafficControl(downloader).addConsumedTraffic(totalRead, true);
            out.flush();
            out.close();

            if (FileDownloader.getListener(downloader) != null) {
                FileDownloader.getListener(downloader).onDownloadFinish(id, url, 0);
            }
        } catch (Exception e) {

            Log.e(FileDownloader.tag, "Download fail on response: " + e);
            if (FileDownloader.getListener(downloader) != null) {
                FileDownloader.getListener(downloader).onDownloadFinish(id, url, 1);
            }
        } finally {
            // Both streams are closed here whether the download succeeded or failed, and either
            // stream may still be null.
            FileDownloader.closeStream(downloader, is);
            FileDownloader.closeStream(downloader, out);
        }
    }
}
