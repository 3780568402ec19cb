/*
 * Static helper that builds thread pools whose threads are daemon threads with numbered names.
 */
package drariro.lock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers of the lock kit.
 */
public final class SafeUtils {
    private SafeUtils() {
    }

    /**
     * A pool of core to max daemon threads named "name-N"; idle threads above core end after 30 s.
     */
    public static ExecutorService newExecutor(int core, int max, String name) {
        // One counter per pool, so thread names run name-1, name-2 and so on in order of creation.
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive when only they are left running.
            thread.setDaemon(true);
            return thread;
        };
        // Tasks that find every core thread busy wait in this unbounded queue, in the order they
        // came.
        return new ThreadPoolExecutor(core, max, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
    }
}
