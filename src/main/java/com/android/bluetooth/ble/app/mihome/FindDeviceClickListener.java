/*
 * Handles the find-device button. It queues event 6 on the controller's handler when one exists,
 * starts the app download, records the device address with the current time in a global setting,
 * and then finishes the controller.
 */
package com.android.bluetooth.ble.app.mihome;

import android.provider.Settings;
import android.view.View;

import java.util.Date;

class FindDeviceClickListener implements View.OnClickListener {

    final MiuiMiHomeController controller;

    FindDeviceClickListener(MiuiMiHomeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View bn) {
        if (MiuiMiHomeController.getHandler(this.controller) != null) {
            MiuiMiHomeController.getHandler(this.controller).sendMessage(MiuiMiHomeController.getHandler(this.controller).obtainMessage(6));
        }
        MiuiMiHomeController.startMiHomeDownload(this.controller);
        // The stored value is the device address, a comma, then epoch milliseconds from
        // Date.getTime, for example "address,1234".
        String prev = String.valueOf(new Date().getTime());
        String miui_close_find_device = MiuiMiHomeController.getDeviceAddress(this.controller) + "," + prev;
        Settings.Global.putString(this.controller.activity.getContentResolver(), "miui_nearby_delay_find_device", miui_close_find_device);
        MiuiMiHomeController.finishController(this.controller);
    }
}
