/*
 * Holds the manager, the force flag and the frame bytes as given, and passes them to
 * MippOtaManager.runWriteFrame when run.
 */
package app.ble.oob;

/** Tries a frame write again once the previous write has gone out. */
class WriteRetryTask implements Runnable {
    final MippOtaManager manager;
    final Boolean force;
    final byte[] data;

    WriteRetryTask(MippOtaManager manager, Boolean force, byte[] data) {
        this.manager = manager;
        this.force = force;
        this.data = data;
    }

    @Override
    public void run() {
        MippOtaManager.runWriteFrame(this.manager, this.force, this.data);
    }
}
