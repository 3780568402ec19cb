package app.config;

/**
 * Holds the shared TaskQueue instance.
 */

class WorkerHolder {

    /**
     * Class initialization runs once, so every caller shares this single queue.
     */
    final static TaskQueue instance = new TaskQueue();
}
