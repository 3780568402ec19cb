/*
 * PluginDownloadManager calls these on its worker thread; each request ends in one onFailure or
 * onComplete.
 */
package app.bluetooth.plugin;

/** Hears how a plugin file download goes; failure reasons 101 network, 102 timeout, 103 server, 104 I/O, 105 HTTP. */
public interface DownloadListener {
    void onFailure(int reason);

    void onProgress(int percent, long totalBytes);

    void onComplete(String filePath, long totalBytes);
}
