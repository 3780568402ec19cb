/*
 * A single daemon thread named upload-worker, separate from BackgroundExecutor's, that runs
 * submitted work in the order it was submitted.
 */
package worker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs receivers' work off the main thread. */
public class ThreadUtils {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "upload-worker");
        t.setDaemon(true);
        return t;
    });

    public static void runOnBackground(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
