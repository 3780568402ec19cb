/*
 * Lazily creates one shared TaskExecutor whose disk-I/O, main-thread check and main-thread posting
 * methods all forward to a replaceable delegate. The delegate is a DefaultTaskExecutor until
 * setTaskExecutor installs another one. The static Executor adapters call back into this
 * singleton, so they always use whichever delegate is current.
 */
package app.executor;

import java.util.concurrent.Executor;

public class AppExecutors extends TaskExecutor {
    private static volatile AppExecutors sInstance;
    private static final Executor mainThreadExecutor = new MainThreadExecutor();
    private static final Executor diskIOExecutor = new DiskIOExecutor();

    private TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    private TaskExecutor taskExecutor = defaultTaskExecutor;

    private AppExecutors() {}

    public static AppExecutors getInstance() {
        // sInstance is volatile, so this lock-free fast path sees a fully built instance; the
        // locked block creates it at most once.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AppExecutors.class) {
            if (sInstance == null) {
                AppExecutors appExecutors = new AppExecutors();
                sInstance = appExecutors;
            }
            return sInstance;
        }
    }

    /**
     * Passing null restores the default delegate.
     */
    public void setTaskExecutor(TaskExecutor executor) {
        TaskExecutor taskExecutor = executor;
        if (taskExecutor == null) {
            taskExecutor = defaultTaskExecutor;
        }
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        taskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return taskExecutor.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        taskExecutor.postToMainThread(runnable);
    }
}
