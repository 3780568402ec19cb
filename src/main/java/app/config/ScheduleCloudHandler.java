/*
 * Handles messages on the given looper's thread: a message with what 0 and a non-null obj has that
 * obj treated as an app id and passed to a background task, which clears that app's config and
 * marks it unscheduled. Any other message is only logged.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import U0.BackgroundExecutor;
import U0.Logger;

/**
 * Handles scheduled messages carrying an app id and runs the app config clearing in the background.
 */

class ScheduleCloudHandler extends Handler {

    ScheduleCloudHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug(
                "AppConfigUpdater",
                "ScheduleCloudHandler.handleMessage, msg.what=" +
                        msg.what
        );
        if (msg.what == 0) {
            if (msg.obj != null) {
                try {
                    // A non-String obj makes this cast throw ClassCastException, which the catch
                    // below logs rather than letting it escape the looper thread.
                    String appId = (String) msg.obj;
                    Logger.debug(
                            "AppConfigUpdater",
                            "ScheduleCloudHandler.handleMessage, appId: " +
                                    appId
                    );
                    // Clearing runs through BackgroundExecutor, so handleMessage hands it off
                    // instead of doing it on the looper thread.
                    BackgroundExecutor.execute(new ClearAppConfigRunnable(this, appId));
                } catch (Exception e) {
                    Logger.error(
                            "AppConfigUpdater",
                            "handleMessage error: " +
                                    e.getMessage()
                    );
                }
            } else {
                Logger.debug(
                        "AppConfigUpdater",
                        "ScheduleCloudHandler.handleMessage, msg.obj is null"
                );
            }
        }
    }
}
