/*
 * Runs plugin resource extraction on the looper given by PluginsResourceManager. A message with
 * code 1 passes its String obj to handleExtract, and other codes are ignored. Any exception,
 * including a failed cast of obj, is logged and not rethrown.
 */
package com.android.bluetooth.ble.app.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ResourceHandler extends Handler {
    final PluginsResourceManager manager;

    ResourceHandler(PluginsResourceManager pluginsResourceManager, Looper looper) {
        super(looper);
        this.manager = pluginsResourceManager;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        Log.d("PluginsResourceManager", "handleMessage what: " + message.what);
        try {
            if (message.what != 1) {
                return;
            }
            PluginsResourceManager.handleExtract(this.manager, (String) message.obj);
        } catch (Exception e) {
            Log.e("PluginsResourceManager", "handle the message failed " + e);
        }
    }
}
