/*
 * Adapts Executor to AppExecutors, posting each command to the current delegate's main thread.
 */
package app.executor;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        AppExecutors appExecutors = AppExecutors.getInstance();
        appExecutors.postToMainThread(command);
    }
}
