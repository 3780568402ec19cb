/*
 * Handles the go-download click on the retry view: it downloads the device's app when online, then
 * stamps the delay setting and closes the dialog through the controller's static accessors.
 */
package com.android.bluetooth.ble.app.confignet;

import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

class RetryClickListener implements View.OnClickListener {
    final ConfigNetController controller;

    RetryClickListener(ConfigNetController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // With no active network only a toast is shown. Either way the delay timestamp is written
        // and the dialog closes.
        if (!this.controller.isNetworkConnected(this.controller.activity)) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.controller.activity, R.string.plugin_download_network_timeout, 0).show();
        } else {
            ConfigNetController.startDownload(this.controller, ConfigNetController.getPackageName(this.controller));
        }
        String str = String.valueOf(new Date().getTime());
        // Written as "address,epochMillis", the same format HomeKeyReceiver writes.
        Settings.Global.putString(this.controller.activity.getContentResolver(), "miui_config_nearby_delay_device", ConfigNetController.getDeviceAddress(this.controller) + ',' + str);
        // closeDialog clears shouldCountDismiss, so onAlertDismissed does not bump the prompt
        // count for this close.
        ConfigNetController.closeDialog(this.controller);
    }
}
