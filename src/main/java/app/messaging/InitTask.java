/*
 * Counts a DiskEventStore's rows and records, as its empty-table hint, whether that count is zero.
 */
package app.messaging;

/**
 * First work of a new DiskEventStore on TaskRunner: sets the empty-table hint from the rows that
 * are already stored.
 */
class InitTask implements Runnable {
    final DiskEventStore store;

    InitTask(DiskEventStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.setTableEmpty(store.getEventCount() == 0);
    }
}
