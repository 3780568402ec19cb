/*
 * A single-thread executor created once when the class loads, so tasks run strictly in the order
 * submitted.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the shared base's work, run in order. */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "app-background");
        // A daemon thread, so queued work never keeps the JVM alive; a long task delays every task
        // queued behind it.
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
