/*
 * A static, lock-guarded list of Runnables that runAll executes on the calling thread, in
 * insertion order, and then empties.
 */
package report;

import java.util.ArrayList;
import java.util.List;

/** Work that must run once before the analytics start, in the order it was added. */
public class StartupTasks {
    private static final List<Runnable> TASKS = new ArrayList<>();

    public static synchronized void add(Runnable task) {
        TASKS.add(task);
    }

    public static synchronized void runAll() {
        for (Runnable task : TASKS) {
            task.run();
        }
        // The list is cleared after the loop, so a later runAll runs only the tasks added since.
        TASKS.clear();
    }
}
