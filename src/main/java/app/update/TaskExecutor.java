/*
 * Wraps one single-thread executor, so submitted config fetches run one at a time in the order
 * given.
 */
package app.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the config updates one after another off the caller's thread. */
class TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    void execute(Runnable task) {
        executor.execute(task);
    }
}
