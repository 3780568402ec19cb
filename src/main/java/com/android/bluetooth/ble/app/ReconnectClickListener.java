/*
 * Handles the reconnect click by clearing both phase flags, then queuing the dialog update with no
 * delay.
 */
package com.android.bluetooth.ble.app;

import android.view.View;

/**
 * The reconnect button of the connected phase: leaves that phase and asks for the dialog update
 * (message 2) at once.
 */
class ReconnectClickListener implements View.OnClickListener {
    final BaseFastConnectController controller;

    ReconnectClickListener(BaseFastConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The flags are cleared before the message is queued, so the update reads the new phase.
        this.controller.isConnectedPhase = false;
        this.controller.isConnectReady = false;
        this.controller.sendMessageDelayed(2, 0, 0L);
    }
}
