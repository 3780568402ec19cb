/*
 * Wraps an AsyncTask on the shared thread pool. The runnable runs in the background, and its
 * return value, or a runtime exception it throws, goes to the success or error callback on the
 * main thread. cancelAndRelease cancels the task and drops all three callbacks, so nothing is
 * delivered afterwards.
 */
package com.xiaomi.passport.task;

import android.os.AsyncTask;

/** Runs work off the main thread and hands its result back on it, unless cancelled first. */
public class BgTask<T> {
    public interface BgTaskRunnable<T> {
        T run();
    }

    public interface SuccessResultRunnable<T> {
        void run(T result);
    }

    public interface ErrorResultRunnable {
        void run(Throwable error);
    }

    private BgTaskRunnable<T> mRunnable;
    private SuccessResultRunnable<T> mSuccess;
    private ErrorResultRunnable mError;
    private AsyncTask<Void, Void, Object> mTask;

    public BgTask(BgTaskRunnable<T> runnable, SuccessResultRunnable<T> success, ErrorResultRunnable error) {
        mRunnable = runnable;
        mSuccess = success;
        mError = error;
    }

    public void execute() {
        // The runnable is copied to a local so the background thread still has it if
        // cancelAndRelease nulls the field meanwhile.
        final BgTaskRunnable<T> runnable = mRunnable;
        mTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return runnable.run();
                } catch (RuntimeException e) {
                    // Wrapping the exception in Failure lets onPostExecute tell it apart from a
                    // normal result, which may itself be null; an Error is not caught here.
                    return new Failure(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof Failure) {
                    // The callbacks are read from the fields at delivery time, so after
                    // cancelAndRelease they are null and skipped.
                    if (mError != null) {
                        mError.run(((Failure) result).error);
                    }
                } else if (mSuccess != null) {
                    mSuccess.run((T) result);
                }
            }
        };
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelAndRelease() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mRunnable = null;
        mSuccess = null;
        mError = null;
    }

    private static final class Failure {
        final Throwable error;

        Failure(Throwable error) {
            this.error = error;
        }
    }
}
