/*
 * Abstract so callers depend on three operations while a subclass such as DefaultTaskExecutor
 * supplies the threads.
 */
package app.executor;

/**
 * Runs work on a disk-I/O thread or on the main thread.
 */
public abstract class TaskExecutor {
    public abstract void executeOnDiskIO(Runnable runnable);

    public abstract void postToMainThread(Runnable runnable);

    public abstract boolean isMainThread();
}
