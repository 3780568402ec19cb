/*
 * Adapts Executor to AppExecutors, running each command on the current delegate's disk-I/O path.
 */
package app.executor;

import java.util.concurrent.Executor;

final class DiskIOExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        AppExecutors appExecutors = AppExecutors.getInstance();
        appExecutors.executeOnDiskIO(command);
    }
}
