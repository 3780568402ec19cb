/*
 * Stand-in for Play Core's Task: the result of an asynchronous call. A listener added after the
 * task ended is called at once; one added before is called when the task ends.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Object> listeners = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns null before the task ends, where Play Core throws IllegalStateException.
     */
    public synchronized T getResult() {
        if (exception != null) {
            // A failure is wrapped in a plain RuntimeException, not in RuntimeExecutionException
            // as in Play Core.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return add(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return add(listener);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return add(listener);
    }

    /** Ends the task with a result. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Ends the task with an error. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private Task<T> add(Object listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        notify(listener);
        return this;
    }

    private void finish(T value, Exception e) {
        List<Object> pending;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        // Listeners run on the thread that ends the task, not on the main thread as in Play Core.
        for (Object listener : pending) {
            notify(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void notify(Object listener) {
        if (listener instanceof OnCompleteListener) {
            ((OnCompleteListener<T>) listener).onComplete(this);
        } else if (listener instanceof OnSuccessListener && exception == null) {
            ((OnSuccessListener<T>) listener).onSuccess(result);
        } else if (listener instanceof OnFailureListener && exception != null) {
            ((OnFailureListener) listener).onFailure(exception);
        }
    }
}
