package app.config;

/**
 * Runs the event flusher.
 */
final class UpdateRunnable implements Runnable {

    /**
     * Holds no state, so one instance can be reused for every flush.
     */
    UpdateRunnable() {
    }

    @Override
    public void run() {
        EventFlusher.flush();
    }

}
