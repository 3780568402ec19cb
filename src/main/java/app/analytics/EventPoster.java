/*
 * Entry points that wrap event arguments in a NormalEventTask or BackgroundEventTask and run it on
 * BackgroundExecutor, so callers return before the event is built or queued.
 */
package app.analytics;

import util.BackgroundExecutor;

public class EventPoster {

    public static void postEvent(String eventName, String mode, String userId, String extra) {
        Runnable runnable = new NormalEventTask(eventName, mode, userId, extra);
        BackgroundExecutor.execute(runnable);
    }

    public static void postBackgroundEvent(String eventName, String mode, String userId, String extra) {
        Runnable runnable = new BackgroundEventTask(eventName, mode, userId, extra);
        BackgroundExecutor.execute(runnable);
    }

}
