/*
 * Defers MippOtaManager.runQueryCommand for the held manager until whatever executes this task
 * calls run.
 */
package app.ble.oob;

/** Asks the pen for its OTA state once its notifications are on. */
class NotifyEnableTask implements Runnable {
    final MippOtaManager manager;

    NotifyEnableTask(MippOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        MippOtaManager.runQueryCommand(this.manager);
    }
}
