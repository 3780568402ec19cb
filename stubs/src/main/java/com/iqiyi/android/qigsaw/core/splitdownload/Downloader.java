/* Stand-in for Qigsaw's downloader interface: the app hands one in to fetch split files. */
package com.iqiyi.android.qigsaw.core.splitdownload;

import java.util.List;

public interface Downloader {
    void startDownload(int sessionId, List<DownloadRequest> requests, DownloadCallback callback);

    boolean cancelDownloadSync(int sessionId);
}
