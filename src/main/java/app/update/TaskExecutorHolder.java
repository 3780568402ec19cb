package app.update;

// Holds the shared TaskExecutor instance.
class TaskExecutorHolder {
    /**
     * Built once when this class is first used; JVM class initialization makes creation lazy and
     * thread-safe.
     */
    static final TaskExecutor instance = new TaskExecutor();
}
