/*
 * Click handler that does all its work through the controller it was built with, ending by
 * finishing that controller's activity.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

/**
 * The second button of the connect success dialog: confirms the connect, opens the device's
 * companion app (onDialogShown) and closes the pop-up.
 */
class AudioShareClickListener implements View.OnClickListener {
    final BaseFastConnectController controller;

    AudioShareClickListener(BaseFastConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Schedules the connect 3000 ms ahead with flags true and false, before the activity
        // closes.
        this.controller.scheduleConnect(3000L, true, false);
        this.controller.onDialogShown();
        this.controller.activity.finish();
    }
}
