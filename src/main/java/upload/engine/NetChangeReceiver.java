/*
 * Reacts to network-change broadcasts. When the engine's ignoreNetChange flag is set, one
 * broadcast is skipped; otherwise a NetCheckTask runs in the background.
 */
package upload.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import worker.ThreadUtils;

class NetChangeReceiver extends BroadcastReceiver {
    final UploadEngine engine;

    NetChangeReceiver(UploadEngine uploadEngine) {
        this.engine = uploadEngine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!this.engine.ignoreNetChange) {
            ThreadUtils.runOnBackground(new NetCheckTask(this));
        }
        // Cleared on every broadcast, so the flag suppresses at most one broadcast each time it is
        // set.
        this.engine.ignoreNetChange = false;
    }
}
