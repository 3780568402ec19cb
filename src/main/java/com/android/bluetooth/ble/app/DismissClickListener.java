/*
 * On click, asks the controller to schedule a connect with arguments 3000, true and false, then
 * finishes the controller's activity.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BaseFastConnectController controller;
    DismissClickListener(BaseFastConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.scheduleConnect(0x0bb8, true, false);
        controller.activity.finish();
    }
}
