/*
 * On a view click, asks the controller to send message 7 with no delay, then schedules a connect
 * 3000 ms later with flags false and true.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final MiuiFastConnectController owner;

    ClickListener(MiuiFastConnectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.sendMessageDelayed(7, 0, 0L);
        this.owner.scheduleConnect(3000L, false, true);
    }
}
