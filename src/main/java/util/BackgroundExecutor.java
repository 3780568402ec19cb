/*
 * Holds one daemon worker thread for the whole process. Because it is a daemon, it does not keep
 * the JVM alive. If a task throws, the executor replaces the thread, so later tasks still run.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the analytics and config work, so tasks run in the order they are given. */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "background-executor");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
