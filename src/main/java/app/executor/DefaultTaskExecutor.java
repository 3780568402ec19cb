/*
 * Provides TaskExecutor's two places to run work: a fixed thread pool for disk I/O and a
 * main-looper Handler created on first use.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk I/O on a small pool of background threads, main-thread work through the main looper.
 */
class DefaultTaskExecutor extends TaskExecutor {
    /**
     * Four threads, so disk tasks may run at the same time and in no set order.
     */
    private final ExecutorService diskIO = Executors.newFixedThreadPool(4);
    private volatile Handler mainHandler;

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Double-checked lazy creation; volatile makes the new Handler visible to other threads
        // once it is set.
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        // Compares thread identity with the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
