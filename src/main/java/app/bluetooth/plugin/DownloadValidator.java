/*
 * False makes PluginDownloadManager report failure 105; totalSize is -1 when the length is
 * unknown.
 */
package app.bluetooth.plugin;

/** Decides, once the size is known, whether a download may go on. */
public interface DownloadValidator {
    boolean shouldDownload(String objectName, String filePath, long totalSize);
}
