/*
 * Adapts an Android Looper to the ExecutorService interface so tasks run on that looper's thread.
 * A task submitted from that same thread runs at once and synchronously; others are queued through
 * a Handler. It has no lifecycle: it never reports shutdown or termination, and the shutdown and
 * await methods throw UnsupportedOperationException.
 */
package ipc;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public class MainThreadExecutor extends AbstractExecutorService {
    private final Handler handler;

    public MainThreadExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    @Deprecated
    public boolean awaitTermination(long timeout, TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }

    // Runs inline when already on the looper's thread, otherwise posts to it
    @Override
    public void execute(Runnable runnable) {
        if (this.handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    @Deprecated
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public List shutdownNow() {
        throw new UnsupportedOperationException();
    }
}
