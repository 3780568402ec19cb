/*
 * Forms a repeating loop: each run resets the engine timer and, while MemoryEventStore still holds
 * events, posts message 123 again after UploadEngine.scheduleDelay.
 */
package upload.engine;

import android.os.SystemClock;

import app.core.Logger;
import app.messaging.MemoryEventStore;

class ScheduledTrackTask implements Runnable {
    final ScheduleHandler handler;

    ScheduledTrackTask(ScheduleHandler scheduleHandler) {
        this.handler = scheduleHandler;
    }

    @Override
    public void run() {
        UploadEngine.getInstance().resetTimer(false);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Logger.d("UploaderEngine", "Scheduled try track events cost: " + (SystemClock.elapsedRealtime() - elapsedRealtime));
        // The loop ends as soon as the in-memory table is empty; it restarts only when something
        // else sends message 123.
        if (!MemoryEventStore.getInstance().isTableEmpty()) {
            this.handler.engine.scheduleHandler.sendEmptyMessageDelayed(123, UploadEngine.scheduleDelay);
        }
    }
}
