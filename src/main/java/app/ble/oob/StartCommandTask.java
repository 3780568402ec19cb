/*
 * Defers MippOtaManager.runStartCommand for the held manager until whatever executes this task
 * calls run.
 */
package app.ble.oob;

/** Sends the start command once the image has been cut into packets. */
class StartCommandTask implements Runnable {
    final MippOtaManager manager;

    StartCommandTask(MippOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        MippOtaManager.runStartCommand(this.manager);
    }
}
