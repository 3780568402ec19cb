/*
 * Reparses plugin version info through the service's plugin manager whenever an observed setting
 * changes, with callbacks run on the handler passed in. A change that arrives before the manager
 * exists is ignored.
 */
package com.android.bluetooth.ble.app.plugin;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class PluginSettingObserver extends ContentObserver {
    final MiuiPluginService service;

    PluginSettingObserver(MiuiPluginService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.i("MiuiPluginService", "onChange selfChange = " + selfChange + " uri = " + uri);
        if (MiuiPluginService.getPluginManager(this.service) != null) {
            MiuiPluginService.getPluginManager(this.service).parseVersionInfo();
        }
    }
}
