/*
 * Handles a click by sending message 7 to the controller with no delay and scheduling a connect
 * after 3000 ms, with the last flag true.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class ButtonClickListener2 implements View.OnClickListener {
    final MiuiRedmiAirDotsController owner;

    ButtonClickListener2(MiuiRedmiAirDotsController controller) {
        this.owner = controller;
    }

    @Override
    public void onClick(View v) {
        this.owner.sendMessageDelayed(7, 0, 0);
        this.owner.scheduleConnect(3000, false, true);
    }
}
