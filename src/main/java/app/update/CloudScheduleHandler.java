/*
 * Handles messages on the thread of the given Looper and logs each one. A message with what 0 and
 * an app id in obj starts a background ClearAppFlagTask; other codes are only logged.
 */
package app.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.BackgroundExecutor;
import util.AppLog;

class CloudScheduleHandler extends Handler {
    private static final String TAG = "AppConfigUpdater";

    CloudScheduleHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.info(TAG, "ScheduleCloudHandler.handleMessage, msg.what=" + msg.what);
        // what == 0 carries the app id whose scheduled config update is due
        if (msg.what == 0) {
            Object object = msg.obj;
            if (object != null) {
                try {
                    // If obj is not a String, this cast throws ClassCastException, the catch below
                    // logs it, and no task is started.
                    String appId = (String) object;
                    AppLog.info(TAG, "ScheduleCloudHandler.handleMessage, appId: "
                            + appId);
                    // The task goes to BackgroundExecutor instead of running inline on the looper
                    // thread.
                    BackgroundExecutor.execute(new ClearAppFlagTask(this, appId));
                } catch (Exception e) {
                    AppLog.error(TAG, "handleMessage error: " + e.getMessage());
                }
            } else {
                AppLog.info(TAG, "ScheduleCloudHandler.handleMessage, " +
                        "msg.obj is null");
            }
        }
    }
}
