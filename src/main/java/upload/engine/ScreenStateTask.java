/*
 * Adjusts uploading to screen state. SCREEN_OFF stops the upload timer, resets it and schedules a
 * type 2 upload. SCREEN_ON starts the timer, resets it and schedules a type 0 upload. Any other
 * action is ignored.
 */
package upload.engine;

import android.text.TextUtils;

class ScreenStateTask implements Runnable {
    final String action;
    final ScreenStateReceiver receiver;

    ScreenStateTask(ScreenStateReceiver screenStateReceiver, String action) {
        this.receiver = screenStateReceiver;
        this.action = action;
    }

    @Override
    public void run() {
        if (TextUtils.equals(this.action, "android.intent.action.SCREEN_OFF")) {
            this.receiver.engine.stopUploadTimer();
            UploadEngine.getInstance().resetTimer(false);
            UploadEngine.getInstance().scheduleUpload(2, false);
        } else if (TextUtils.equals(this.action, "android.intent.action.SCREEN_ON")) {
            this.receiver.engine.startUploadTimer();
            UploadEngine.getInstance().resetTimer(false);
            UploadEngine.getInstance().scheduleUpload(0, false);
        }
    }
}
