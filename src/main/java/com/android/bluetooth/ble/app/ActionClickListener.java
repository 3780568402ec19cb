/*
 * Clicks are forwarded to the owning MiuiHeadsetController: first a sendMessageDelayed call with
 * code 7, then scheduleConnect with 3000, false and true, in that order.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MiuiHeadsetController owner;

    ActionClickListener(MiuiHeadsetController controller) {
        this.owner = controller;
    }

    @Override
    public void onClick(View view) {
        this.owner.sendMessageDelayed(7, 0, 0);
        this.owner.scheduleConnect(3000, false, true);
    }
}
