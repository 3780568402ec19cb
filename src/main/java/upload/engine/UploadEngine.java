/*
 * Owns one background HandlerThread whose ScheduleHandler receives the timer message 123. The
 * other methods only add, move or drop that message, or load a batch from DiskEventStore and hand
 * it to MessageUploader. Every method that posts message 123 first removes it, so at most one tick
 * is ever pending.
 */
package upload.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;

import app.core.Logger;
import app.messaging.DiskEventStore;

/**
 * Uploads the stored analytics events, one priority's batch at a time (DiskEventStore.loadEvents,
 * MessageUploader.flushAll): when an event is stored, on a timer (message 123 every
 * scheduleDelay), when the network comes back (NetChangeReceiver) and when the screen turns on or
 * off (ScreenStateReceiver).
 */
public class UploadEngine {
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes between timer ticks; the field is not
     * final, so code in the package can change it.
     */
    static long scheduleDelay = 10 * 60 * 1000L;
    private static UploadEngine instance;
    final ScheduleHandler scheduleHandler;
    /** The connectivity broadcast that registering hands back at once is no change: it is skipped. */
    boolean ignoreNetChange;
    private boolean started;

    private UploadEngine() {
        // The thread is started before getLooper, which waits until that thread has its Looper
        // ready. The handler's messages then run on this thread, not on the caller's.
        HandlerThread thread = new HandlerThread("upload-engine");
        thread.start();
        scheduleHandler = new ScheduleHandler(this, thread.getLooper());
    }

    /**
     * The engine is created lazily under the class lock, so concurrent first calls still share one
     * engine and one thread.
     */
    public static synchronized UploadEngine getInstance() {
        if (instance == null) {
            instance = new UploadEngine();
        }
        return instance;
    }

    /** Listens for network and screen changes and starts the timer; later calls do nothing. */
    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        // registerReceiver returns the current sticky connectivity intent, if there is one, and
        // Android also delivers that intent to the new receiver straight away.
        Intent sticky = context.registerReceiver(new NetChangeReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ignoreNetChange = sticky != null;
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and screen off broadcasts reach only receivers registered in code, which is
        // why this receiver is registered here.
        context.registerReceiver(new ScreenStateReceiver(this), screen);
        startUploadTimer();
    }

    void startUploadTimer() {
        scheduleHandler.removeMessages(123);
        scheduleHandler.sendEmptyMessageDelayed(123, scheduleDelay);
    }

    void stopUploadTimer() {
        // This only drops the pending tick; nothing re-arms the timer until startUploadTimer or
        // resetTimer runs.
        scheduleHandler.removeMessages(123);
    }

    void cancelUploadTimer() {
        scheduleHandler.removeMessages(123);
    }

    /** Starts the timer over; with now, it fires at once. */
    void resetTimer(boolean now) {
        scheduleHandler.removeMessages(123);
        // A delay of 0 queues the tick at once, so it runs as soon as the handler's thread is
        // free.
        scheduleHandler.sendEmptyMessageDelayed(123, now ? 0 : scheduleDelay);
    }

    /** Uploads the stored events of the priority as one batch, if there are any. */
    public void scheduleUpload(int priority, boolean retry) {
        // This runs on the caller's thread, not the engine's, and the store decides which stored
        // events of that priority make up the batch.
        UploadBatch batch = DiskEventStore.getInstance().loadEvents(priority);
        if (batch == null || batch.messages == null || batch.messages.isEmpty()) {
            return;
        }
        // The retry flag travels with the batch for MessageUploader to read.
        batch.retry = retry;
        Logger.d("UploaderEngine", "upload " + batch.messages.size() + " event(s) of priority " + priority);
        MessageUploader.flushAll(batch);
    }

    /** The store's name for scheduleUpload: an event of this priority was just stored. */
    public void upload(int priority, boolean retry) {
        scheduleUpload(priority, retry);
    }

    /** Uploads every priority's batch. */
    public void triggerUpload(boolean retry) {
        // Priorities 0, 1 and 2 are sent in that order, each as its own batch; a priority with
        // nothing stored is skipped.
        for (int priority = 0; priority <= 2; priority++) {
            scheduleUpload(priority, retry);
        }
    }
}
