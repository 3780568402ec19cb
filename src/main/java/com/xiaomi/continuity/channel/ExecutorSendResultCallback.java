/*
 * Binder callback that passes each send result to an app SendResultCallback by way of the given
 * executor. A null callback is rejected at construction.
 */
package com.xiaomi.continuity.channel;

import java.util.Objects;
import java.util.concurrent.Executor;

public class ExecutorSendResultCallback extends SendResultCallbackStub {
    private final SendResultCallback callback;

    private final Executor executor;

    public ExecutorSendResultCallback(SendResultCallback listener, Executor executor) {
        Objects.requireNonNull(listener, "invalid null lListener");
        this.callback = listener;
        this.executor = executor;
    }

    private void notifyResult(int errorCode, String message) {
        callback.onResult(errorCode, message);
    }

    @Override
    public void onResult(int errorCode, String message) {
        // Binder-side onResult returns once the task is handed to the executor; with a
        // DirectExecutor the app callback runs on the binder thread itself.
        executor.execute(() -> notifyResult(errorCode, message));
    }
}
