/*
 * Handles the skip button. It sets this device's count to the cap of 3, calling getTimes first so
 * the row exists, then finishes the activity without clearing shouldCountDismiss.
 */
package com.android.bluetooth.ble.app.confignet;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final ConfigNetController controller;

    SkipClickListener(ConfigNetController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.controller.getTimes();
        this.controller.updateTimes(3);
        this.controller.activity.finish();
    }
}
