/*
 * Every change notification, including the observer's own, triggers a full re-parse. onChange runs
 * on the thread of the handler passed in.
 */
package com.android.bluetooth.ble.app.headset;

import android.database.ContentObserver;
import android.os.Handler;

/** A change of the settings cloud data parses the settings plugin config again. */
class SettingsCloudObserver extends ContentObserver {
    final SettingsPluginCloud owner;

    SettingsCloudObserver(SettingsPluginCloud owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        owner.parseCloudData();
    }
}
