/*
 * Works like the find-device button but queues no event. It starts the download, stores the device
 * address and current epoch milliseconds as "address,millis" in the global find-device delay
 * setting, and then finishes the controller.
 */
package com.android.bluetooth.ble.app.mihome;

import android.provider.Settings;
import android.view.View;

import java.util.Date;

class SilentFindClickListener implements View.OnClickListener{

    final MiuiMiHomeController controller;

    SilentFindClickListener(MiuiMiHomeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View bn) {
        MiuiMiHomeController.startMiHomeDownload(this.controller);
        String prev = String.valueOf(new Date().getTime());
        String miui_close_find_device = MiuiMiHomeController.getDeviceAddress(this.controller) + "," + prev;
        Settings.Global.putString(this.controller.activity.getContentResolver(), "miui_nearby_delay_find_device", miui_close_find_device);
        MiuiMiHomeController.finishController(this.controller);
    }
}
