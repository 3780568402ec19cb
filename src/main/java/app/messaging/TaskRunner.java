/*
 * Funnels database work through one shared single-thread executor, so tasks run one at a time in
 * submission order.
 */
package app.messaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the event stores' database work one task at a time on a background thread.
 */
final class TaskRunner {
    /**
     * A daemon thread, so a pending task never keeps the process's JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "event-store");
        thread.setDaemon(true);
        return thread;
    });

    private TaskRunner() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
