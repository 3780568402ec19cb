/*
 * Adapts the app's plugin download manager for plugin code: DownloadConfig turns the plugin's
 * listener and traffic controller into the app's DownloadListener and DownloadValidator, and the
 * wrapper passes configs straight to the app manager's enqueue and isQueued.
 */
package com.xiaomi.bluetooth.peripheral.plugin;

import android.content.Context;

import app.bluetooth.plugin.DownloadListener;
import app.bluetooth.plugin.DownloadRequest;
import app.bluetooth.plugin.DownloadValidator;

/** The plugin's face of the app's plugin download manager: same downloads, the plugin's listener names. */
public class PluginDownloadManager {
    public interface OnDownloadListener {
        void onDownloadSuccess(String filePath, long totalSize);

        void onDownloadProgress(int percent, long traffic);

        void onDownloadFailed(int reason);
    }

    public interface DownloadTrafficController {
        boolean allowDownload(String objectName, String targetName, long total);
    }

    /** A file to fetch: its object path on the host (src) and the name it is saved under in the app's files (target). */
    public static class DownloadConfig extends DownloadRequest {
        public DownloadConfig(String srcPath, String targetName, OnDownloadListener listener,
                DownloadTrafficController controller) {
            // Each app callback forwards to the plugin callback with the same purpose: onFailure
            // to onDownloadFailed, onProgress to onDownloadProgress, onComplete to
            // onDownloadSuccess. listener is dereferenced only when a callback fires, so a null
            // listener fails then, not here.
            super(srcPath, targetName, new DownloadListener() {
                @Override
                public void onFailure(int reason) {
                    listener.onDownloadFailed(reason);
                }

                @Override
                public void onProgress(int percent, long totalBytes) {
                    listener.onDownloadProgress(percent, totalBytes);
                }

                @Override
                public void onComplete(String filePath, long totalBytes) {
                    listener.onDownloadSuccess(filePath, totalBytes);
                }
            }, controller == null ? null : (DownloadValidator) controller::allowDownload);
        }
    }

    private final app.bluetooth.plugin.PluginDownloadManager mManager;

    private PluginDownloadManager(app.bluetooth.plugin.PluginDownloadManager manager) {
        mManager = manager;
    }

    public static PluginDownloadManager getInstance(Context context) {
        // Makes a new wrapper on every call; it holds nothing but the app manager, so instances
        // are interchangeable.
        return new PluginDownloadManager(app.bluetooth.plugin.PluginDownloadManager.getInstance(context));
    }

    public boolean doDownload(DownloadConfig config) {
        return mManager.enqueue(config);
    }

    public boolean downloadIsQueueing(DownloadConfig config) {
        return mManager.isQueued(config);
    }
}
