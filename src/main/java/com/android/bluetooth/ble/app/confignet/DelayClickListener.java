/*
 * Handles the delay button on the retry view. It stores "address,current millis" in the global
 * setting miui_config_nearby_delay_device, then closes through closeDialog so the dismissal is not
 * counted.
 */
package com.android.bluetooth.ble.app.confignet;

import android.provider.Settings;
import android.view.View;

import java.util.Date;

class DelayClickListener implements View.OnClickListener {
    final ConfigNetController controller;

    DelayClickListener(ConfigNetController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String str = String.valueOf(new Date().getTime());
        Settings.Global.putString(this.controller.activity.getContentResolver(), "miui_config_nearby_delay_device", ConfigNetController.getDeviceAddress(this.controller) + ',' + str);
        ConfigNetController.closeDialog(this.controller);
    }
}
