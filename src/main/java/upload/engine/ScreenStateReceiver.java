/*
 * Forwards each screen broadcast's action to a ScreenStateTask on a background thread.
 */
package upload.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import worker.ThreadUtils;

class ScreenStateReceiver extends BroadcastReceiver {
    final UploadEngine engine;

    ScreenStateReceiver(UploadEngine uploadEngine) {
        this.engine = uploadEngine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThreadUtils.runOnBackground(new ScreenStateTask(this, intent.getAction()));
    }
}
