/*
 * Implements Qigsaw's Downloader by giving each session its own GroupTaskDownloader, kept in a map
 * by session id while it runs. startDownload stores and starts it, and cancelDownloadSync removes
 * and cancels it. SessionCallBack forwards the group's events to Qigsaw's callback and drops the
 * entry on error or completion.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import com.iqiyi.android.qigsaw.core.splitdownload.DownloadCallback;
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloader handed to Qigsaw: each session's files are fetched as one group.
 */
public class SampleDownloader implements Downloader {
    /**
     * Concurrent, since entries may be removed from download callback threads while other calls
     * run.
     */
    private final Map<Integer, GroupTaskDownloader> downloaders = new ConcurrentHashMap<>();

    @Override
    public void startDownload(int sessionId, List<DownloadRequest> requests, DownloadCallback callback) {
        GroupTaskDownloader downloader = new GroupTaskDownloader(new SessionCallBack(sessionId, callback));
        // Stored before start, so a cancel that arrives during start can find it. A repeated
        // session id replaces the earlier entry, so only the newest downloader can be cancelled.
        downloaders.put(sessionId, downloader);
        downloader.start(requests);
    }

    @Override
    public boolean cancelDownloadSync(int sessionId) {
        // Removing first makes a second cancel for the same id return false. False also covers a
        // session that already ended or was never started here.
        GroupTaskDownloader downloader = downloaders.remove(sessionId);
        if (downloader == null) {
            return false;
        }
        downloader.cancel();
        return true;
    }

    /** Hands the group's events to Qigsaw's callback and forgets the session when it ends. */
    private class SessionCallBack implements GroupTaskDownloadCallBack {
        private final int sessionId;
        private final DownloadCallback callback;

        SessionCallBack(int sessionId, DownloadCallback callback) {
            this.sessionId = sessionId;
            this.callback = callback;
        }

        @Override
        public void onStarted() {
            callback.onStart();
        }

        @Override
        public void onProgress(long currentBytes) {
            callback.onProgress(currentBytes);
        }

        @Override
        public void onError(int errorCode) {
            downloaders.remove(sessionId);
            callback.onError(errorCode);
        }

        @Override
        public void onCompleted() {
            downloaders.remove(sessionId);
            callback.onCompleted();
        }

        @Override
        public void onCanceled() {
            // The map is left alone here because cancelDownloadSync has already removed the entry.
            callback.onCanceled();
        }
    }
}
