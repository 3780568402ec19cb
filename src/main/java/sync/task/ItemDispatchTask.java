/*
 * Runnable that passes each item of a list-carrying task to a handler in list order, then tells
 * the shared scheduler the task is done.
 */
package sync.task;

import app.analytics.TrackEvent;
import sync.model.ListTask;
import sync.model.SyncItem;
import sync.scheduler.TaskScheduler;

import java.util.List;

class ItemDispatchTask implements Runnable {
    final SyncItemHandler handler;
    final TrackEvent task;


    ItemDispatchTask(SyncItemHandler handler, TrackEvent task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        // Any other TrackEvent type handles no items.
        if (task instanceof ListTask) {
            List<SyncItem> items = ((ListTask) task).getItems();
            if (items != null && items.size() > 0) {
                for (SyncItem item : items) {
                    handler.handleItem(item);
                }
            }
        }
        // Also reached for null or empty lists and non-list tasks.
        TaskScheduler.getInstance().onTaskDone();
    }
}
