/*
 * A serial download queue. enqueue records the request's key and hands the work to a single worker
 * thread. download fetches host/key into the app files directory and reports to the request's
 * listener, and the key is released however the task ends. A request for a key that is already
 * queued or running is refused.
 */
package app.bluetooth.plugin;

import android.content.Context;
import android.util.Log;

import app.http.ServerHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches plugin files from the plugin host (bucket/object) one after another into the app's
 * files, telling each request's listener the progress and the result; its validator may refuse a
 * download once the size is known.
 */
public class PluginDownloadManager {
    static final String PLUGIN_HOST = "https://bluetooth-plugin.miui.com";
    private static final String TAG = "PluginDownloadManager";
    private static PluginDownloadManager sInstance;
    private final Context mContext;
    /**
     * One worker thread, so downloads run one at a time in the order they were enqueued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keys of queued or running requests; enqueue and the worker thread both change it.
     */
    private final Set<String> mQueued = Collections.synchronizedSet(new HashSet<>());

    private PluginDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PluginDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginDownloadManager(context);
        }
        return sInstance;
    }

    public boolean isQueued(DownloadRequest request) {
        return mQueued.contains(request.key());
    }

    /** Queues the request; false when the same file is already queued. */
    public boolean enqueue(DownloadRequest request) {
        // Set.add returns false for a key already present, so a duplicate is refused without any
        // listener call.
        if (!mQueued.add(request.key())) {
            return false;
        }
        mExecutor.execute(() -> {
            try {
                download(request);
            } finally {
                // Released in finally, so a failed or throwing download can be queued again.
                mQueued.remove(request.key());
            }
        });
        return true;
    }

    private void download(DownloadRequest request) {
        File target = new File(mContext.getFilesDir(), request.targetName);
        HttpURLConnection conn = null;
        try {
            // request.key() is both the duplicate key and the URL path, so two requests that
            // differ only in other fields count as one.
            conn = (HttpURLConnection) new URL(ServerHost.relocate(PLUGIN_HOST) + "/" + request.key()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any answer other than 200 fails: 503 gives 103, while 404 or even 206 gives 105.
                request.listener.onFailure(code >= 500 ? 103 : 105);
                return;
            }
            long total = conn.getContentLengthLong();
            // total is -1 when the server sends no length; a refusal reports 105, like an HTTP
            // error.
            if (request.validator != null && !request.validator.shouldDownload(request.objectPath, target.getPath(), total)) {
                request.listener.onFailure(105);
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                request.listener.onFailure(104);
                return;
            }
            long done = 0;
            // FileOutputStream truncates an existing file, and a failure mid-stream leaves the
            // partial file in place.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Long arithmetic keeps done * 100 from overflowing, so 8192 of 32768
                        // bytes gives 25; the second argument is this read's byte count.
                        request.listener.onProgress((int) (done * 100 / total), n);
                    }
                }
            }
            request.listener.onComplete(target.getPath(), done);
        } catch (SocketTimeoutException e) {
            // Timeouts map to 102 and unknown hosts to 101. These catches come before the one for
            // IOException, their superclass, which takes every other I/O error.
            request.listener.onFailure(102);
        } catch (UnknownHostException e) {
            request.listener.onFailure(101);
        } catch (IOException e) {
            Log.e(TAG, "download " + request.objectPath + ": " + e);
            request.listener.onFailure(104);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
