/*
 * Handles a view click by sending an event on the fast-connect controller with zero delay, then
 * scheduling a connect; the listener holds only the handler it was built with.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

class ScanToggleClickListener implements View.OnClickListener {
    final FastConnectHandler fastConnectHandler;

    @Override
    public void onClick(View view) {
        // Event 7 is sent before a scan is requested for 3000 ms.
        this.fastConnectHandler.controller.sendMessageDelayed(7, 0, 0L);
        this.fastConnectHandler.controller.scheduleConnect(3000L, false, true);
    }

    ScanToggleClickListener(FastConnectHandler fastConnectHandler) {
        this.fastConnectHandler = fastConnectHandler;
    }
}
