/*
 * Runs the OkDownload tasks of a group on one executor thread shared by all groups, so groups
 * started in turn download one after another. startOnSerial submits a DownloadTasksRunnable whose
 * CountingDownloadListener is sized to the task count. stop cancels the tasks through the
 * OkDownload dispatcher. endQueue delivers queueEnd either directly or posted to the main thread.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A group of download tasks run one after another on a serial thread. Every started group's tasks
 * stand in one queue until the group ends; the queue listener hears each task end and the end of
 * the group.
 */
public class GroupDownloadContext {
    /**
     * Static and shared, so it holds the tasks of every started group that has not yet finished.
     * It is concurrent because callers and callbacks may touch it from different threads.
     */
    private static final ConcurrentLinkedQueue<DownloadTask> sQueue = new ConcurrentLinkedQueue<>();
    /**
     * A single thread for every group: a second group's runnable waits until the first has
     * returned.
     */
    private static final ExecutorService sSerialExecutor = Executors.newSingleThreadExecutor();

    private final DownloadTask[] tasks;
    private final GroupDownloadTaskQueueListener contextListener;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread endQueue
     * is called from.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a stop on one thread is seen at once by isStarted on another.
     */
    private volatile boolean started;

    public GroupDownloadContext(DownloadTask[] tasks, GroupDownloadTaskQueueListener contextListener) {
        this.tasks = tasks;
        this.contextListener = contextListener;
    }

    public boolean isStarted() {
        return started;
    }

    public DownloadTask[] getTasks() {
        return tasks;
    }

    public void startOnSerial() {
        started = true;
        // The tasks are queued before the runnable is submitted, so they are already listed when
        // the serial thread reaches them.
        sQueue.addAll(Arrays.asList(tasks));
        sSerialExecutor.execute(new DownloadTasksRunnable(this,
                tasks, new CountingDownloadListener(this, contextListener, tasks.length)));
    }

    /** Stops the group: tasks not yet run are skipped, a running one is cancelled. */
    public void stop() {
        started = false;
        OkDownload.with().downloadDispatcher().cancel(tasks);
    }

    /** Takes the group's tasks out of the queue once it has ended. */
    void finish() {
        // Only this group's tasks are removed; other groups' tasks stay queued.
        sQueue.removeAll(Arrays.asList(tasks));
    }

    static ConcurrentLinkedQueue<DownloadTask> getQueue() {
        return sQueue;
    }

    static GroupDownloadTaskQueueListener getListener(GroupDownloadContext context) {
        return context.contextListener;
    }

    static void endQueue(GroupDownloadContext context, boolean onUiThread) {
        // With onUiThread true, queueEnd runs later on the main thread; otherwise it runs now on
        // the calling thread.
        if (onUiThread) {
            context.uiHandler.post(new QueueEndRunnable(context));
        } else {
            context.contextListener.queueEnd(context);
        }
    }
}
