/*
 * On click, tells the dialog helper to send message 7 at once and then schedules a connect attempt
 * 3000 ms later.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class FastConnectClickListener implements View.OnClickListener {
    final FastConnectDialogHelper myController;

    FastConnectClickListener(FastConnectDialogHelper fastConnectDialogHelper) {
        this.myController = fastConnectDialogHelper;
    }

    public void onClick(View view) {
        this.myController.sendMessageDelayed(7, 0, 0L);
        this.myController.scheduleConnect(3000L, false, true);
    }

}
