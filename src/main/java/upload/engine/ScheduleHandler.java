/*
 * Handler on the given looper that turns message 123 into a ScheduledTrackTask on
 * BackgroundExecutor, moving the work off the looper thread.
 */
package upload.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.BackgroundExecutor;

class ScheduleHandler extends Handler {
    final UploadEngine engine;

    @Override
    public void handleMessage(Message message) {
        if (message.what == 123) {
            BackgroundExecutor.execute(new ScheduledTrackTask(this));
        }
    }

    ScheduleHandler(UploadEngine uploadEngine, Looper looper) {
        super(looper);
        this.engine = uploadEngine;
    }
}
