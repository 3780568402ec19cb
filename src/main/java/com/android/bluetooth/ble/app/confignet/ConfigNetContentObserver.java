/*
 * Calls the static reloadPermissionTime with the controller given at construction whenever the
 * observed content changes, ignoring selfChange. Callbacks arrive on the thread of the Handler
 * passed in.
 */
package com.android.bluetooth.ble.app.confignet;

import android.database.ContentObserver;
import android.os.Handler;

class ConfigNetContentObserver extends ContentObserver {
    final MiuiConfigNetConnectController controller;

    ConfigNetContentObserver(MiuiConfigNetConnectController connectController, Handler handler) {
        super(handler);
        this.controller = connectController;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        MiuiConfigNetConnectController.reloadPermissionTime(this.controller);
    }
}
