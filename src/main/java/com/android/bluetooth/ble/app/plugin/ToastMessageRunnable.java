/*
 * Shows the given text as a short toast with the service's context; as a Runnable it can be posted
 * to a looper thread, which Toast needs.
 */
package com.android.bluetooth.ble.app.plugin;

import android.widget.Toast;

class ToastMessageRunnable implements Runnable {
    final MiuiPluginService service;
    final String text;

    ToastMessageRunnable(MiuiPluginService service, String text) {
        this.service = service;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(MiuiPluginService.getContext(this.service), this.text, Toast.LENGTH_SHORT).show();
    }
}
