/*
 * Passes each received broadcast's action to HeadsetIconShowManager.updateIconVisibility, which
 * decides whether the icon shows.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * HeadsetIconShowManager's receiver: every headset, LE Audio, adapter or bond change re-checks
 * whether the status bar headset icon shows, naming the action as the cause.
 */
class HeadsetStateReceiver extends BroadcastReceiver {
    final HeadsetIconShowManager manager;

    HeadsetStateReceiver(HeadsetIconShowManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without an action, is ignored, so the manager never receives a
        // null cause.
        if (intent != null && intent.getAction() != null) {
            this.manager.updateIconVisibility(intent.getAction());
        }
    }
}
