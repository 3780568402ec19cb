/*
 * Turns Qigsaw download requests into OkDownload tasks and runs them as one GroupDownloadContext,
 * with itself as the queue listener. Each completed task adds its file length to a running total
 * that is reported as progress. Any other end except a cancel marks the group failed and stops it.
 * When the queue ends, the failed and canceled flags pick a single outcome: nothing after a
 * cancel, an error after a failure, otherwise completion.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads a group of files as one job: the callback hears the start, the bytes done after each
 * file, then completion, an error (the group's files are deleted) or the cancel.
 */
public class GroupTaskDownloader implements GroupDownloadTaskQueueListener {
    /**
     * The code passed to onError whenever any task of the group ends neither completed nor
     * cancelled.
     */
    static final int ERROR_DOWNLOAD = -6;

    private final GroupTaskDownloadCallBack callBack;
    /**
     * Sums the lengths of whole finished files, not the bytes received so far.
     */
    private final AtomicLong downloadedBytes = new AtomicLong();
    private volatile boolean failed;
    private volatile boolean canceled;
    /**
     * Set only in start. If cancel runs before start, context.stop() throws NullPointerException,
     * which is caught as a RuntimeException, so the cancel reports failure.
     */
    private GroupDownloadContext context;

    public GroupTaskDownloader(GroupTaskDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    public void start(List<DownloadRequest> requests) {
        DownloadTask[] tasks = new DownloadTask[requests.size()];
        for (int i = 0; i < tasks.length; i++) {
            DownloadRequest request = requests.get(i);
            // setPassIfAlreadyCompleted(false) downloads again even when a completed file of that
            // name exists. Callbacks stay on the download thread instead of moving to the UI
            // thread.
            tasks[i] = new DownloadTask.Builder(request.getUrl(), new File(request.getFileDir()))
                    .setFilename(request.getFileName())
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(false)
                    .build();
        }
        context = new GroupDownloadContext(tasks, this);
        // The start is reported before any task is queued, so it always precedes progress.
        callBack.onStarted();
        context.startOnSerial();
    }

    public void cancel() {
        // Set first so the queueEnd that follows the stop returns without reporting an error or
        // completion.
        canceled = true;
        OnBunchCancelListener listener = new BunchCancelAdapter(this);
        try {
            context.stop();
            // The cancel counts as successful only if both the stop and the deletion finish
            // without a runtime exception.
            deleteFiles();
            listener.onSuccess();
        } catch (RuntimeException e) {
            listener.onFailure();
        }
    }

    @Override
    public void taskEnd(GroupDownloadContext groupContext, DownloadTask task, EndCause cause,
            Exception realCause, int remainCount) {
        if (cause == EndCause.COMPLETED) {
            // Progress is cumulative: files of 2,000 and 3,000 bytes report 2,000, then 5,000.
            callBack.onProgress(downloadedBytes.addAndGet(task.getFile().length()));
        } else if (cause != EndCause.CANCELED) {
            failed = true;
            groupContext.stop();
        }
    }

    @Override
    public void queueEnd(GroupDownloadContext groupContext) {
        // The tasks leave the shared queue on every end, including after a cancel.
        groupContext.finish();
        if (canceled) {
            return;
        }
        if (failed) {
            deleteFiles();
            callBack.onError(ERROR_DOWNLOAD);
        } else {
            callBack.onCompleted();
        }
    }

    private void deleteFiles() {
        for (DownloadTask task : context.getTasks()) {
            // The prefix match deletes every file in the folder whose name begins with the task's
            // file name, not only the exact file.
            new DeleteDownloadedFilesTask(task.getParentFile(), true, task.getFilename()).run();
        }
    }

    static GroupTaskDownloadCallBack getCallBack(GroupTaskDownloader downloader) {
        return downloader.callBack;
    }
}
