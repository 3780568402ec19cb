/*
 * Watches content on the given handler and, on every change notification, makes the connect
 * controller re-parse its permission time; the selfChange flag is not used.
 */
package com.android.bluetooth.ble.app.mihome;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {

    final MiuiMiHomeConnectController controller;

    SettingsObserver(MiuiMiHomeConnectController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void onChange(boolean selfChange) {
        MiuiMiHomeConnectController.invokeParsePermissionTime(this.controller);
    }
}
