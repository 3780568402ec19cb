/*
 * Describes one download: size, name, priority and a per-status text source.
 */
package kss.download;

public interface DownloadTask {
    int getFileSize();

    String getFileName();

    int getPriority();

    StatusTextProvider getStatusProvider(int i);
}
