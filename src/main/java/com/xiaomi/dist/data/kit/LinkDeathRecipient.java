/*
 * Handles the death of the service's token binder. It marks the service not alive, unlinks and
 * clears the stored binder so a later reply can link a new one, and runs each registered death
 * callback.
 */
package com.xiaomi.dist.data.kit;

import android.os.IBinder;
import android.util.Log;

class LinkDeathRecipient implements IBinder.DeathRecipient {
    final DBServiceHelper helper;

    LinkDeathRecipient(DBServiceHelper dbServiceHelper) {
        helper = dbServiceHelper;
    }

    private static void runCallback(String serviceId, Runnable runnable) {
        runnable.run();
    }

    @Override
    public void binderDied() {
        Log.d("dist-data-DBServiceHelper", "binderDied: ");
        helper.remoteServiceAlive = false;
        helper.tokenBinder.unlinkToDeath(this, 0);
        helper.tokenBinder = null;
        // Each callback runs synchronously on the thread that delivers binderDied, in HashMap
        // iteration order.
        helper.deathCallbacks.forEach((key, runnable) -> runCallback((String) key, (Runnable) runnable));
    }
}
